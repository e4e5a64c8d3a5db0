/*
 * Pairs a status string, empty by default, with one Absensi record.
 */
package com.garnoro.poltekkes.api.callbacks;

import com.garnoro.poltekkes.api.models.Absensi;

import java.io.Serializable;

public class CallbackAbsen implements Serializable {

    public String status = "";
    /**
     * Stays null until assigned, unlike status.
     */
    public Absensi data;
}
