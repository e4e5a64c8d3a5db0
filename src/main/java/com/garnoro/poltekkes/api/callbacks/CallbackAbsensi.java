/*
 * Pairs a status string, empty by default, with a list of Absensi records.
 */
package com.garnoro.poltekkes.api.callbacks;

import com.garnoro.poltekkes.api.models.Absensi;

import java.io.Serializable;
import java.util.List;

public class CallbackAbsensi implements Serializable {

    public String status = "";
    /**
     * Null until assigned, so callers must check before iterating.
     */
    public List<Absensi> data;
}
