package ru.caltarel.geotrail.ui.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/**
 * Создание маркера местоположения
 */
object DirectionMarker {
    /**
     * Создает маркер местоположения
     * @param context контекст
     * @param isFollow true если включен режим следования (синий маркер), false - обычный режим (серый маркер)
     */
    fun createLocationMarker(context: Context, isFollow: Boolean = false): Bitmap {
        // The size is fixed at 96 px and does not scale with density. The largest radius, 40, fits
        // inside the 48 px half-size.
        val size = 96
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val centerX = size / 2f
        val centerY = size / 2f
        
        // Очищаем canvas (прозрачный фон)
        canvas.drawColor(android.graphics.Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR)
        
        if (isFollow) {
            // Режим следования: синий круг
            // Внешний круг
            val outerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                // The #AARRGGBB form: alpha B3 = 179/255 gives about 70% opacity over the map.
                color = android.graphics.Color.parseColor("#B31565C0") // Синий с прозрачностью
                style = Paint.Style.FILL
            }
            canvas.drawCircle(centerX, centerY, 40f, outerPaint)
            
            // Средний круг
            val middlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.parseColor("#1565C0") // Синий
                style = Paint.Style.FILL
            }
            canvas.drawCircle(centerX, centerY, 28f, middlePaint)
            
            // Центральная белая точка
            val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.WHITE
                style = Paint.Style.FILL
            }
            canvas.drawCircle(centerX, centerY, 12f, centerPaint)
        } else {
            // Обычный режим: серый маркер
            
            // Серый круг (основа маркера)
            val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.parseColor("#666666") // Серый
                style = Paint.Style.FILL
            }
            canvas.drawCircle(centerX, centerY, 28f, backgroundPaint)
            
            // Тонкая белая рамка
            val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.WHITE
                style = Paint.Style.STROKE
                strokeWidth = 2f
            }
            // The stroke is centred on radius 28, so half of its 2 px width falls outside the grey
            // disc.
            canvas.drawCircle(centerX, centerY, 28f, borderPaint)
            
            // Перекрестие
            val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.WHITE
                style = Paint.Style.STROKE
                strokeWidth = 2.5f
                strokeCap = Paint.Cap.ROUND
            }
            
            // Горизонтальная линия
            canvas.drawLine(centerX - 16f, centerY, centerX + 16f, centerY, linePaint)
            // Вертикальная линия
            canvas.drawLine(centerX, centerY - 16f, centerX, centerY + 16f, linePaint)
            
            // Центральная точка (темно-серая)
            val centerDotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = android.graphics.Color.parseColor("#333333") // Темно-серый
                style = Paint.Style.FILL
            }
            // Drawn last, so the dot covers the point where the lines cross.
            canvas.drawCircle(centerX, centerY, 5f, centerDotPaint)
        }
        
        return bitmap
    }
}
