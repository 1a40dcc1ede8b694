/*
 * Shows a placeholder screen for options still under development; its close button simply finishes
 * the activity.
 */
package com.pritavik.vipon;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Mensaje al usuario cuando una opción aún está en modo desarrollo.
 */


public class en_desarrollo extends AppCompatActivity {
    static Context contexto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_desarrollo);

        // Keeps the most recently created instance in a static field shared by the class.
        contexto = this;

        findViewById(R.id.btCerrarEnDesarrollo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
