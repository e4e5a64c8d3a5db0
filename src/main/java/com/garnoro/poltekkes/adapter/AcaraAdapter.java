/*
 * Shows a list of Absensi records as item_apel rows, each with a name, a start–end time range and
 * two buttons that open other screens for that row. Both buttons build an Intent that carries the
 * row's id under "id_apel". The attendance button also passes the name and the formatted time
 * range, so the next screen can show them without fetching them again.
 */
package com.garnoro.poltekkes.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnoro.poltekkes.ListPegawaiActivity;
import com.garnoro.poltekkes.PosNotulenActivitys;
import com.garnoro.poltekkes.R;
import com.garnoro.poltekkes.api.models.Absensi;

import java.util.List;

public class AcaraAdapter extends RecyclerView.Adapter<AcaraAdapter.ProdukViewHolder> {


    /**
     * Held by reference, not copied, so later changes the caller makes to this list are drawn only
     * after the adapter is notified.
     */
    private List<Absensi> data;
    private Context context;

    public AcaraAdapter(Context context, List<Absensi> data){
        this.data=data;
        this.context=context;
    }

    @Override
    public ProdukViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_apel,parent,false);
        return new ProdukViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProdukViewHolder holder, int position) {
        Absensi m = data.get(position);

        holder.nama.setText(m.nama_apel);
        holder.waktu.setText(String.format("%s - %s", m.mulai_absen, m.selesai_absen));

        holder.kehadiran.setOnClickListener(view -> {
            Intent i = new Intent(context, ListPegawaiActivity.class);
            i.putExtra("id_apel",m.id);
            i.putExtra("nama",m.nama_apel);
            i.putExtra("waktu",m.mulai_absen+" - "+m.selesai_absen);
            // NEW_TASK is needed because context may not be an Activity, and starting an activity
            // from a non-Activity Context without this flag throws.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        });

        holder.notulen.setOnClickListener(view -> {
            Intent i = new Intent(context, PosNotulenActivitys.class);
            i.putExtra("id_apel",m.id);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the four child views of item_apel once per inflated row, so binding does not search
     * the view tree again.
     */
    static class ProdukViewHolder extends RecyclerView.ViewHolder {

        TextView nama,waktu;
        Button kehadiran,notulen;


        ProdukViewHolder(View itemView){
            super(itemView);
            nama = itemView.findViewById(R.id.nama);
            waktu = itemView.findViewById(R.id.waktu);
            kehadiran = itemView.findViewById(R.id.kehadiran);
            notulen = itemView.findViewById(R.id.notulen);
        }
    }
}
