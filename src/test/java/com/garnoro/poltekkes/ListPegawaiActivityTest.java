/*
 * Tests the employee list that the first event's kehadiran button opens. The list shows three
 * rows, filters them as a name is typed, and records attendance in three ways. hadir records at
 * once, izin_nontusi asks for a reason in a dialog, and tidak_hadir asks for confirmation first.
 * Each result shows in the row's status after the server answers. An empty reason is refused with
 * a toast and leaves the row as it was.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListPegawaiActivityTest extends AppTestBase {

    ListPegawaiActivity list() throws InterruptedException {
        ListPegawaiActivity list = fromEvent(home(), ListPegawaiActivity.class, R.id.kehadiran);
        // Waits for exactly 3 rows, the number of employees the server returns for this event.
        waitFor(() -> rows(list).getAdapter().getItemCount() == 3);
        return list;
    }

    static String status(ListPegawaiActivity list, int position) {
        return text(row(rows(list), position), R.id.status);
    }

    @Test
    public void listsTheDepartmentAndSearchesByName() throws Exception {
        ListPegawaiActivity list = list();
        assertEquals("Apel Pagi Senin", text(list, R.id.top_title));
        assertEquals("07:00 - 07:30", text(list, R.id.top_subtitle));
        assertEquals("Ahmad Fauzi", text(row(rows(list), 0), R.id.nama));
        assertEquals("Belum diabsen", status(list, 0));

        // Typed in upper case and still matched, so the search ignores case.
        type(list, R.id.cari, "RINA");
        // The count is read with no wait, so the filter must take effect within the text change.
        assertEquals(1, rows(list).getAdapter().getItemCount());
        assertEquals("Rina Marlina", text(row(rows(list), 0), R.id.nama));
    }

    @Test
    public void takesAttendanceInItsThreeWays() throws Exception {
        ListPegawaiActivity list = list();

        row(rows(list), 0).findViewById(R.id.hadir).performClick();
        waitFor(() -> status(list, 0).equals("Sudah diabsen - Hadir"));

        row(rows(list), 1).findViewById(R.id.izin_nontusi).performClick();
        // The reason dialog is an androidx AlertDialog, taken from ShadowDialog. The confirmation
        // further down is a framework android.app.AlertDialog, taken from ShadowAlertDialog.
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.input_alasan)).setText("Dinas luar");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The status shows the typed reason in brackets after the absence.
        waitFor(() -> status(list, 1).equals("Sudah diabsen - Tidak Hadir (Dinas luar)"));

        row(rows(list), 2).findViewById(R.id.tidak_hadir).performClick();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tidak Hadir tanpa keterangan?", text(confirm.getWindow().getDecorView(), android.R.id.message));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> status(list, 2).equals("Sudah diabsen - Tidak Hadir (TK)"));
    }

    @Test
    public void emptyReasonIsNotSent() throws Exception {
        ListPegawaiActivity list = list();
        row(rows(list), 1).findViewById(R.id.izin_nontusi).performClick();
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms with the reason field left empty.
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Mohon isi alasan ketidak hadiran".equals(ShadowToast.getTextOfLatestToast()));
        // The row's action buttons stay visible, so attendance can still be taken for this row.
        assertEquals(View.VISIBLE, row(rows(list), 1).findViewById(R.id.layout_action).getVisibility());
        assertEquals("Belum diabsen", status(list, 1));
    }
}
