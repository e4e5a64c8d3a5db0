/*
 * Lists the employees of one event (id_apel) as item_pegawai rows and lets the user mark each one
 * present, absent with a written reason, or absent without explanation. Every choice goes through
 * ubahKehadiran, which swaps the row's action area for a progress bar, posts the record to the
 * absen endpoint with the session token, then restores the action area. A reply status of "200"
 * calls the onUpdate callback so the owner can reload the list. filterList swaps in another list
 * without creating a new adapter.
 */
package com.garnoro.poltekkes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garnoro.poltekkes.Preferences;
import com.garnoro.poltekkes.R;
import com.garnoro.poltekkes.api.RestAdapter;
import com.garnoro.poltekkes.api.callbacks.CallbackPost;
import com.garnoro.poltekkes.api.models.Absensi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PegawaiAdapter extends RecyclerView.Adapter<PegawaiAdapter.ProdukViewHolder> {
    private Preferences pref;
    private List<Absensi> data;
    private Context context;
    /**
     * Sent with every attendance post as the "apel" field, so every row in this adapter is saved
     * against the same event.
     */
    private String id_apel;
    /**
     * Called after each accepted save; the adapter never edits its own rows, so the owner must
     * refresh the data for the new status to show.
     */
    private onUpdate update;

    public PegawaiAdapter(Context context, List<Absensi> data, String id_apel, onUpdate update) {
        this.data = data;
        this.context=context;
        this.id_apel = id_apel;
        this.update = update;
    }

    @Override
    public ProdukViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pegawai,parent,false);
        return new ProdukViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProdukViewHolder holder, int position) {
        Absensi m = data.get(position);

        holder.nama.setText(m.nama);
        // A status of "0" means no record yet. Otherwise hadir decides: "0" reads as present, and
        // any other value as absent with keterangan added, e.g. "Sudah diabsen - Tidak Hadir
        // (Sakit)".
        if (m.status.equals("0")){
            holder.status.setText("Belum diabsen");
        }else {
            if (m.hadir.equals("0")){
                holder.status.setText("Sudah diabsen - Hadir");
            }else{
                holder.status.setText(String.format("Sudah diabsen - Tidak Hadir (%s)", m.keterangan));
            }
        }

        // Present is sent as status "0" with an empty reason.
        holder.hadir.setOnClickListener(view -> ubahKehadiran(holder, m.id_pegawai, "0", ""));

        holder.nontusi.setOnClickListener(view -> {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated with a null parent because the dialog supplies its own container.
            View promptView = layoutInflater.inflate(R.layout.dialog_alasan, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setView(promptView);

            EditText et = promptView.findViewById(R.id.input_alasan);
            // Not cancelable, so the dialog closes only through Kirim or Batal.
            alertDialogBuilder.setCancelable(false) .setPositiveButton("Kirim",
                    (dialog, id) -> {

                        String alasan = et.getText().toString().trim();
                        // The reason is trimmed, so a blank or whitespace-only entry posts
                        // nothing. It shows a toast, and the dialog still closes, so the user must
                        // tap the button again.
                        if (!alasan.isEmpty()){
                            ubahKehadiran(holder,m.id_pegawai,"1", alasan);
                        }else{
                            Toast.makeText(context, "Mohon isi alasan ketidak hadiran", Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();
                    })
                    .setNegativeButton("Batal",
                            (dialog, id) -> dialog.dismiss());

            AlertDialog alertD = alertDialogBuilder.create();
            alertD.show();
        });

        holder.tidak.setOnClickListener(view -> {
            new android.app.AlertDialog.Builder(context).setMessage("Tidak Hadir tanpa keterangan?")
                    .setPositiveButton("Ya", (dialog, which) -> {
                        dialog.dismiss();
                        // Absent without explanation is sent as status "1" with the fixed reason
                        // "TK", only after the user confirms.
                        ubahKehadiran(holder, m.id_pegawai, "1", "TK");
                    })
                    .setNegativeButton("Batal", (dialog, which) -> dialog.dismiss())
                    .show();
        });

    }

    /**
     * Posts one attendance record; status and alasan reach the server unchanged as form fields,
     * and the holder passed in is the one whose views get toggled while the request runs.
     */
    private void ubahKehadiran(ProdukViewHolder holder, String id_pegawai, String status, String alasan) {
        // Preferences is recreated on each call to read the current session token.
        pref = new Preferences(context);
        holder.pbar.setVisibility(View.VISIBLE);
        holder.action.setVisibility(View.GONE);

        RestAdapter.Apiku().post_absen(pref.getSession(), id_apel, id_pegawai, status, alasan).enqueue(new Callback<CallbackPost>() {
            @Override
            public void onResponse(Call<CallbackPost> call, Response<CallbackPost> response) {
                // Both branches restore the action area first. Only a body status of "200" calls
                // update; any other body status leaves the row unchanged and shows no message.
                if (response.isSuccessful()){
                    CallbackPost respon = response.body();
                    holder.pbar.setVisibility(View.GONE);
                    holder.action.setVisibility(View.VISIBLE);

                    if (respon.status.equals("200")){
                        update.update();
                    }
                }else{
                    holder.pbar.setVisibility(View.GONE);
                    holder.action.setVisibility(View.VISIBLE);
                    // For an HTTP error code, the toast shows the response's reason phrase.
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CallbackPost> call, Throwable t) {
                // Reached when there is no connection, a timeout or an unreadable reply.
                holder.pbar.setVisibility(View.GONE);
                holder.action.setVisibility(View.VISIBLE);
                Toast.makeText(context, "Gagal, mohon coba lagi", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Replaces the list reference and redraws every row; positions then index into filteredList.
     */
    public void filterList(List<Absensi> filteredList) {
        this.data = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ProdukViewHolder extends RecyclerView.ViewHolder {

        TextView nama,status;
        LinearLayout action;
        ProgressBar pbar;
        LinearLayout hadir,nontusi,tidak;


        ProdukViewHolder(View itemView){
            super(itemView);
            nama = itemView.findViewById(R.id.nama);
            status = itemView.findViewById(R.id.status);
            action = itemView.findViewById(R.id.layout_action);
            pbar = itemView.findViewById(R.id.pbar);
            hadir = itemView.findViewById(R.id.hadir);
            nontusi = itemView.findViewById(R.id.izin_nontusi);
            tidak = itemView.findViewById(R.id.tidak_hadir);
        }
    }

    /**
     * Implemented by the owning screen to reload the data after a save.
     */
    public interface onUpdate{
        void update();
    }
}
