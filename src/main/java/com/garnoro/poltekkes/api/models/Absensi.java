/*
 * Holds one Absensi record as a serializable set of public String fields with no logic. No field
 * has a default value, so each stays null until assigned and readers must allow for null.
 */
package com.garnoro.poltekkes.api.models;

import java.io.Serializable;

public class Absensi implements Serializable {

    public String id;

    public String id_apel;

    public String nama_apel;

    public String tgl_apel;

    public String waktu_absen;

    public String notulen;

    public String id_petugas;

    public String id_pegawai;

    public String mulai_absen;

    public String selesai_absen;

    public String nama;

    public String foto;

    public String hadir;

    public String keterangan;

    public String status;
}
