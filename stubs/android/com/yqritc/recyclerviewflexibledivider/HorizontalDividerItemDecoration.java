// Replacement for the divider library, which no registry here serves: a thin grey line below
// each row of a vertical RecyclerView but the last.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int grosor;
    private final Paint pintura = new Paint();

    private HorizontalDividerItemDecoration(Context contexto) {
        // Always a light grey line about one dp thick; the library's builder also takes colour,
        // size and margin settings that this one lacks.
        grosor = Math.max(1, Math.round(contexto.getResources().getDisplayMetrics().density));
        pintura.setColor(Color.LTGRAY);
    }

    @Override
    public void getItemOffsets(Rect salida, View vista, RecyclerView padre, RecyclerView.State estado) {
        int posicion = padre.getChildAdapterPosition(vista);
        salida.set(0, 0, 0, posicion < estado.getItemCount() - 1 ? grosor : 0);
    }

    @Override
    public void onDraw(Canvas lienzo, RecyclerView padre, RecyclerView.State estado) {
        for (int i = 0; i < padre.getChildCount(); i++) {
            View fila = padre.getChildAt(i);
            if (padre.getChildAdapterPosition(fila) < estado.getItemCount() - 1)
                lienzo.drawRect(padre.getPaddingLeft(), fila.getBottom(),
                        padre.getWidth() - padre.getPaddingRight(), fila.getBottom() + grosor, pintura);
        }
    }

    public static class Builder {

        private final Context contexto;

        public Builder(Context contexto) {
            this.contexto = contexto;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(contexto);
        }
    }
}
