/*
 * Draws the high-score screen by hand: a classroom bitmap stretched to the view, a red title, and
 * ten ranked rows read from Highscore.scores, which must hold at least ten entries or indexing
 * throws. Every onDraw call decodes the bitmap, scales it and loads the font again, so nothing is
 * cached between frames. Positions are fractions of the view size: the rows sit on fifteenths of
 * the height, ranks 1 to 10 on steps 5 to 14. For a height of 1500, each step is 100, so rank 1
 * sits at y=500 and rank 10 at y=1400.
 */
package com.welverex.teacher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

@SuppressLint("DrawAllocation") public class HighscoreView extends View {

	String score10,score9,score8,score7,score6,score5,score4,score3,score2,score1;
	public HighscoreView(Context context) {
		super(context);
	}
	@Override
	protected void onDraw(Canvas canvas) {
	
		super.onDraw(canvas);
		score10=score9=score8=score7=score6=score5=score4=score3=score2=score1="";
		// Index 0 is shown as rank 1, and the values are read at draw time, so the view reflects
		// the array only when it is redrawn.
		score1=String.valueOf(Highscore.scores[0]);
		score2=String.valueOf(Highscore.scores[1]);
		score3=String.valueOf(Highscore.scores[2]);
		score4=String.valueOf(Highscore.scores[3]);
		score5=String.valueOf(Highscore.scores[4]);
		score6=String.valueOf(Highscore.scores[5]);
		score7=String.valueOf(Highscore.scores[6]);
		score8=String.valueOf(Highscore.scores[7]);
		score9=String.valueOf(Highscore.scores[8]);
		score10=String.valueOf(Highscore.scores[9]);
	    Bitmap classroom;
	    classroom=BitmapFactory.decodeResource(getResources(), R.drawable.classroom);
	    // The filter flag is false and the target is the view size, so the image is stretched to
	    // fill the view and may lose its aspect ratio.
	    classroom = Bitmap.createScaledBitmap(classroom, getWidth(), getHeight(), false);
		canvas.drawBitmap(classroom, 0, 0, null);
		Paint maintitle=new Paint();
		maintitle.setColor(Color.RED);
		maintitle.setTextAlign(Paint.Align.CENTER);
		maintitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Softplain.ttf"));
		// Integer division: for a height of 1000 the text size is 100 and the baseline below is at
		// 200.
		maintitle.setTextSize(getHeight()/10);
		canvas.drawText("HIGHSCORE", getWidth()/2, (getHeight()/10)*2, maintitle);
		// the score list reuses the title paint, keeping its alignment and font
		Paint mainscore=maintitle;
		// mainscore is the same object as maintitle, so this also turns the title paint black; it
		// is safe here only because the title is drawn above.
		mainscore.setColor(Color.BLACK);
		mainscore.setTextSize(getHeight()/12);
		// Centre alignment carries over, so each label is centred on a fifth of the width and each
		// score on the middle.
		canvas.drawText("1. - ", getWidth()/5, (getHeight()/15)*5, mainscore);
		canvas.drawText(score1, getWidth()/2, (getHeight()/15)*5, mainscore);
		canvas.drawText("2. - ", getWidth()/5, (getHeight()/15)*6, mainscore);
		canvas.drawText(score2, getWidth()/2, (getHeight()/15)*6, mainscore);
		canvas.drawText("3. - ", getWidth()/5, (getHeight()/15)*7, mainscore);
		canvas.drawText(score3, getWidth()/2, (getHeight()/15)*7, mainscore);
		canvas.drawText("4. - ", getWidth()/5, (getHeight()/15)*8, mainscore);
		canvas.drawText(score4, getWidth()/2, (getHeight()/15)*8, mainscore);
		canvas.drawText("5. - ", getWidth()/5, (getHeight()/15)*9, mainscore);
		canvas.drawText(score5, getWidth()/2, (getHeight()/15)*9, mainscore);
		canvas.drawText("6. - ", getWidth()/5, (getHeight()/15)*10, mainscore);
		canvas.drawText(score6, getWidth()/2, (getHeight()/15)*10, mainscore);
		canvas.drawText("7. - ", getWidth()/5, (getHeight()/15)*11, mainscore);
		canvas.drawText(score7, getWidth()/2, (getHeight()/15)*11, mainscore);
		canvas.drawText("8. - ", getWidth()/5, (getHeight()/15)*12, mainscore);
		canvas.drawText(score8, getWidth()/2, (getHeight()/15)*12, mainscore);
		canvas.drawText("9. - ", getWidth()/5, (getHeight()/15)*13, mainscore);
		canvas.drawText(score9, getWidth()/2, (getHeight()/15)*13, mainscore);
		// getHeight()/15 is truncated before multiplying: for a height of 1000 the step is 66, so
		// this row lands at 924 rather than 933.
		canvas.drawText("10. - ", getWidth()/5, (getHeight()/15)*14, mainscore);
		canvas.drawText(score10, getWidth()/2, (getHeight()/15)*14, mainscore);
	}
}
