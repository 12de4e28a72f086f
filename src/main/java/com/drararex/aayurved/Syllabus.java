package com.drararex.aayurved;

import android.os.Bundle;

import c.c_2;

public class Syllabus extends c_2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);
    }
}
