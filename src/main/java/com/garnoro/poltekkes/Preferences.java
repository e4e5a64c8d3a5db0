/*
 * Stores the login state in the private SharedPreferences file "auth". setLogin writes the flag,
 * department id, name, token and department together; the getters return false or null when
 * nothing has been saved.
 */
package com.garnoro.poltekkes;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private static final String PREF_NAME = "auth";
    private static final String IS_LOGIN = "isLogin";
    private static final String ID_DEPT = "ID_Dept";
    private static final String NAMA = "Nama";
    private static final String DEPARTEMEN = "Departemen";
    /**
     * The key is "UserID", but it holds the fourth setLogin argument, which getSession returns as
     * the session token.
     */
    private static final String TOKEN = "UserID";

    public Preferences(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is created here and reused by every setLogin call.
        editor = pref.edit();
        editor.apply();
    }

    public void setLogin(boolean login_session, String id_dept, String nama, String id, String dept) {
        editor.putBoolean(IS_LOGIN, login_session);
        editor.putString(ID_DEPT, id_dept);
        editor.putString(NAMA, nama);
        editor.putString(TOKEN, id);
        editor.putString(DEPARTEMEN, dept);
        // commit writes synchronously, so isLogin and the getters see the new values as soon as it
        // returns.
        editor.commit();
    }

    public boolean isLogin() {
        // False until setLogin has stored true.
        return pref.getBoolean(IS_LOGIN, false);
    }

    public String getIdDept() {
        return pref.getString(ID_DEPT, null);
    }

    public String getNama() {
        return pref.getString(NAMA, null);
    }

    public String getDepartemen() {
        return pref.getString(DEPARTEMEN, null);
    }

    public String getSession() {
        return pref.getString(TOKEN, null);
    }
}
