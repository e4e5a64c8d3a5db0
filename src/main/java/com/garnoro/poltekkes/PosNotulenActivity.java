/*
 * Declares an activity with no members of its own, so all behaviour comes from AppCompatActivity.
 */
package com.garnoro.poltekkes;

import androidx.appcompat.app.AppCompatActivity;

public class PosNotulenActivity extends AppCompatActivity {

}
