/*
 * A paper-plane throwing game on a full-screen SurfaceView: a drawing thread draws a classroom, a
 * wandering teacher, the plane, lives and score on each pass, and runs a state machine (0 reset, 1
 * flying, 2 short pause after a hit or near miss, 3 game over). Touch events on the UI thread turn
 * a swipe into the plane's per-frame velocity and rotation, and handle the game-over YES/NO boxes.
 * Both threads read and write the activity's fields directly. A hit adds the current anger level
 * (1 to 5) to the score and raises it. A miss resets anger and costs a life, and at zero lives the
 * score is merged into a top-ten list in SharedPreferences. onPause stops the loop, and onResume
 * starts a new drawing thread.
 */
package com.welverex.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Random;

public class Surface extends Activity implements View.OnTouchListener
{
	/**
	 * The view whose run loop draws every frame; its pause and resume follow the activity's
	 * lifecycle.
	 */
	MyBringBackSurface ourSurfaceView;
	/**
	 * planelife is a tenth-of-screen copy used for the life icons; plane is replaced by a rotated
	 * copy on each throw and reloaded unrotated in state 0.
	 */
	Bitmap plane, planelife, classroom, teacher, angrybubble, thermometer;
	
	/**
	 * x,y is the plane's centre and tx,ty the teacher's centre; hity is the horizontal line where
	 * a throw is judged; sx,sy and fx,fy are the swipe's start and end; speedx,speedy is the
	 * plane's displacement per loop pass.
	 */
	float x, y, tx, ty, hity, sx, sy, fx, fy, dx, dy, hypotenuse, sin, angle, speedx, speedy;
	/**
	 * state selects the game phase; anger runs 1 to 5; step is the teacher's horizontal move per
	 * tick, and its sign gives the direction.
	 */
	int width, height, readyflag, lives, state, anger, score, step;
	/**
	 * Name of the preferences file; scores are stored under the keys "1" to "10" as strings.
	 */
	static String highscore = "Highscores";
	/**
	 * ready gates the start of a new throw; backward means the teacher faces away and walks;
	 * updatescore marks a high-score save that is still pending.
	 */
	boolean ready, backward, updatescore;
	/**
	 * Written by the UI thread (onTouch, pause) and read by the drawing loop, so it is volatile.
	 */
	volatile boolean isRunning;
	/**
	 * Timestamps from System.nanoTime stored as floats.
	 */
	float time, starttime, steptime, teachertime, touchstart, touchtime, timer;
	
	PowerManager.WakeLock wl;
	SharedPreferences scoreData;
	SharedPreferences.Editor editor;
	MediaPlayer teachergrr, background;
	
	
	
	/**
	 * Sets up audio, full screen, the wake lock, initial positions and bitmaps; the drawing thread
	 * is not started here but in onResume, which the lifecycle runs after onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
//*************** open sound ************************************
		
		background = MediaPlayer.create(this, R.raw.backgroundnoise);
		// The background track loops at half volume and only plays when the mute flag is false.
		background.setLooping(true);
	    background.setVolume(0.5f, 0.5f);
	    if ( AngryTeacherActivity.mute == false)
	    	background.start();
		
//***************************************************************	    
	    
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request and the fullscreen flags must come before setContentView below.
		getWindow().setFlags(
		         WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "wakelock");
	    // Acquired in onCreate and twice on resume but released once on pause, so acquires must not stack.
	    wl.setReferenceCounted(false);
	    wl.acquire(); 
	    
	    
	    ourSurfaceView = new MyBringBackSurface(this);
	    ourSurfaceView.setOnTouchListener(this);
	    
	    // Example on a 480x800 display: hity = 160, plane at (160, 640), teacher at (240, 266),
	    // because each size is divided as an int before being stored.
	    Display mydisplay = getWindowManager().getDefaultDisplay();
	    hity = (mydisplay.getHeight() / 5);
	    x = (mydisplay.getWidth() / 3);
	    y = (mydisplay.getHeight() / 5 * 4);
	    
	    tx = (mydisplay.getWidth() / 2);
	    ty = (mydisplay.getHeight() / 3);
	    width = mydisplay.getWidth();
	    height =  mydisplay.getHeight(); 
	    sx = 0;
	    sy = 0;
	    fx = 0;
	    fy = 0;
	    step = 20;
	    
	    anger = 1;
	    
	    dy = 0;
	    dx = 0;
	    starttime = 0;
	    steptime = 0;
	    teachertime = 0;
	    readyflag = 0;
	    score = 0;
	    state = 0;
	    lives = 6;
	    ready = true;
	    backward = true;
	    updatescore = false;
	    isRunning = true;
	    
	    
	    plane = BitmapFactory.decodeResource(getResources(), R.drawable.paperplane);
	    // The life icon is a scaled copy; plane itself keeps the resource's own size.
	    planelife = Bitmap.createScaledBitmap(plane, mydisplay.getWidth() / 10, mydisplay.getHeight() / 10, true);
	    
	    classroom = BitmapFactory.decodeResource(getResources(), R.drawable.classroom);
	    // Stretched to the exact display size so it can be drawn at (0,0) as the whole background.
	    classroom = Bitmap.createScaledBitmap(classroom, mydisplay.getWidth(), mydisplay.getHeight(), false);
	    teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback1);
	    
	    setContentView(ourSurfaceView);
	    
	    thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer1);
	    // One sixth of the width and one third of the height; AngerFront and AngerBack rescale the
	    // new thermometers to the same size.
	    thermometer = Bitmap.createScaledBitmap(thermometer, mydisplay.getWidth() / 6, mydisplay.getHeight() / 3, true);	    
	    
	}
	
	/**
	 * Inner class so the loop and the lifecycle methods use the activity's fields without passing
	 * them around.
	 */
	public class MyBringBackSurface extends SurfaceView implements Runnable 
	{

		Thread ourThread = null;
		Paint text = new Paint();
		SurfaceHolder ourHolder = getHolder();

		public MyBringBackSurface(Context context) 
		{
			super(context);
			
		}

		/**
		 * Each pass while the surface is valid draws a full frame, moves the teacher, ends the
		 * teacher's facing period, runs the state machine and posts the frame; the plane moves
		 * once per pass.
		 */
		public void run() 
		{
			while (isRunning)
			{

				
				// lockCanvas needs a valid surface; until it exists the loop just spins.
				if (ourHolder.getSurface().isValid())
				{
					
					if(ready)
						readyflag = 1;
					else
						readyflag = 0;
					
					// Locked here and posted at the end of the block; every path between them must
					// leave the canvas usable.
					Canvas canvas = ourHolder.lockCanvas();
					
								
					text.setColor(Color.RED);						
					text.setTextAlign(Paint.Align.CENTER);
					text.setStyle(Paint.Style.FILL_AND_STROKE);
			
					
				    text.setTextSize(canvas.getWidth() / 8);
				    
				    
					
				    canvas.drawBitmap(classroom, 	0,
				    		0, 
				    		null);
				    
				
				    text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Softplain.ttf"));
				     
				    // Score label and value sit at 8/10 of the width, on rows 12/15 and 13/15 of
				    // the height.
				    canvas.drawText("SCORE ", width / 10 * 8, height / 15 * 12, text);
					canvas.drawText("" + score, width / 10 * 8, height / 15 * 13, text);
					text.setTextAlign(Paint.Align.RIGHT);
				    
				    
					scoreData = getSharedPreferences(highscore, MODE_PRIVATE);
				    
				    canvas.drawBitmap(teacher, tx - teacher.getWidth() / 2, ty - teacher.getHeight() / 2, null);
				    canvas.drawBitmap(thermometer, 0, height / 8 * 5, null);
				    				    
				    // Icons are placed from the right: with width 480 and 48-px icons, icon 1
				    // starts at 480 - 24 - 48 = 408 and icon 2 at 384, so each lost life removes
				    // the leftmost icon.
				    for(int i = 1 ; i <= lives ; i++ )
					{						
						canvas.drawBitmap(planelife, width - width / 20 * i - planelife.getWidth(), height / 30 * 27, null);									
					}
				    
				    
				    Random rand = new Random();
			
				    	
					// The teacher moves by step pixels at most every 100 ms. State 0
					// restarts this timer.
					if (((System.nanoTime() - steptime) / 1000000f) > 100)
					{
						// About one chance in 15 per tick to turn around, only while tx is
						// strictly inside the screen; the teacher only walks while backward is
						// true.
						if(rand.nextInt(15) == 5 && tx > 0 && tx < width)
							step = -step;					
						if(backward)
							tx = tx + step;
						steptime = System.nanoTime();
						
					}
					
					
				    	// Forces the direction inward near an edge: with a 100-px teacher on a
				    	// 480-px screen, tx < 50 makes step 20 and tx > 430 makes step -20.
				    	if( tx < teacher.getWidth() / 2)
				    		step = 20;
				    	else if( tx > width - teacher.getWidth() / 2)
				    		step = -20;
				        
				        // teachertime is divided into 100 ms units, so once more than 500 ms have
				        // passed since a hit the teacher turns back, using the back image for the
				        // current anger level, and starts walking again.
				        if( (!backward) && ((System.nanoTime() - teachertime) / 100000000f) > 5)
				    	{
				    		if(anger == 1)
				    		{
				    			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback1);
				    			backward = true;
				    		}
				    		else if(anger == 2)
				    		{
				    			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback2);
				    			backward = true;
				    		}
				    		else if(anger == 3)
				    		{
				    			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback3);
				    			backward = true;
				    		}	
				    		else if(anger == 4)
				    		{
				    			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback4);
				    			backward = true;
				    		}
				    		else if(anger == 5)
				    		{
				    			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback5);
				    			backward = true;
				    		}
				    	}
				        
				        // During those first 500 ms a speech bubble is drawn on the side toward
				        // the screen centre: to the right of a teacher on the left half and to the
				        // left otherwise.
				        if ((((System.nanoTime() - teachertime) / 100000000f < 5)) && (!backward))
				    	{
				        	if(tx <= width / 2)
				        	{
				        		angrybubble = BitmapFactory.decodeResource(getResources(), R.drawable.angrybubbleright);
				        		canvas.drawBitmap(angrybubble, tx + teacher.getWidth() / 3, ty - teacher.getHeight() / 2, null);
				        	}
				        	else
				        	{
				        		angrybubble = BitmapFactory.decodeResource(getResources(), R.drawable.angrybubbleleft);
				        		canvas.drawBitmap(angrybubble , tx - teacher.getWidth() / 3 - angrybubble.getWidth(), ty - teacher.getHeight() / 2, null);
				        	}
				    			
				    	}
				        

					// Puts the plane back at the launch spot with the unrotated bitmap and zero
					// speed; resetting steptime restarts the teacher's move timer.
					if (state == 0)
					{
						x = canvas.getWidth() / 3;
						y = canvas.getHeight() / 5 * 4;
						speedx = 0;
						speedy = 0;
						plane = BitmapFactory.decodeResource(getResources(), R.drawable.paperplane);
						state = 1;
						steptime = System.nanoTime();
					}

					// Speeds stay zero until a swipe sets them, so the plane waits at the launch
					// spot in this state.
					if (state == 1)
					{
						
						x += speedx;
						y += speedy;
						
										
						// collision
						
						if (y < hity)
						{
						    	
								// A throw is judged once the plane's centre passes above hity; it
								// hits only within the teacher's middle two thirds, e.g. a 120-px
								// teacher at tx 240 gives the range 200 to 280.
								if(x >= tx - teacher.getWidth() / 2 + teacher.getWidth() / 6 && x <= tx + teacher.getWidth() / 2 - teacher.getWidth() / 6)
								{
									// The score gains the level before it rises, so hits in a row
									// score 1, 2, 3, 4, 5, 5 and so on.
									score = score + anger;
									
									if(anger < 5)
										anger++;
									// starttime times the pause in state 2; teachertime times how
									// long the teacher faces the class and shows the bubble.
									starttime = System.nanoTime();
									teachertime = starttime;
									AngerFront();
									
									// The previous growl player is released before a new one is
									// created, so only one is held at a time.
									if(teachergrr != null)
										teachergrr.release();
									int temp = rand.nextInt(4);
									if(temp == 0)
										teachergrr = MediaPlayer.create(Surface.this, R.raw.grr1);
									else if(temp == 1)
										teachergrr = MediaPlayer.create(Surface.this, R.raw.grr2);
									else if(temp == 2)
										teachergrr = MediaPlayer.create(Surface.this, R.raw.grr3);
									else if(temp == 3)
										teachergrr = MediaPlayer.create(Surface.this, R.raw.grr4);	
									
								if ( AngryTeacherActivity.mute == false)
									teachergrr.start();
									

									// The teacher now faces the class and stops walking until the
									// 500 ms check above turns it back.
									backward = false;
									state = 2;
								}
								else
								{
									// Passing the line outside the hit range costs a life and
									// resets anger; state 3 follows at zero lives, otherwise the
									// state 2 pause.
									starttime = System.nanoTime();
									anger = 1; // tha orisoyme 1 tou angrybryou
									lives--;
									if(lives == 0)
									{
										state = 3;
										ready = false;
										updatescore = true;
									}
									else 
										state = 2;
									
									AngerBack();
								}
							}
				      
							else if (x + plane.getWidth() / 2 < 0 || y + plane.getHeight() / 2 < 0 || x - plane.getWidth() / 2 > width || y - plane.getHeight() / 2 > height)
								

							{
								// The plane has fully left the screen once its centre is half a
								// bitmap beyond any edge; this goes straight to state 0 with no
								// pause.
								ready = true;
								anger = 1; // tha orisoyme 1 tou angrybryou
								lives--;
								AngerBack();
								
								if(lives == 0)
								{
									state = 3;
									ready = false;
									updatescore = true;
								}
								else
									state = 0;
							}

					}
					
					if (state == 2)
					{
						
						// State 2 shows a different plane image and re-enables throwing after 200
						// ms, since starttime is also measured in 100 ms units.
						plane = BitmapFactory.decodeResource(getResources(), R.drawable.paperplanenomore);
						
						if( (((System.nanoTime() - starttime) / 100000000f) >= 2))
						{
							ready = true;
							state = 0;
						}
						
						
					}
					
					
					// The plane is drawn centred on x,y in every state, the overlay in state 3
					// drawing over it.
					canvas.drawBitmap(plane, x - plane.getWidth() / 2, y - plane.getHeight() / 2, null);
					
					// The overlay fills 1/7 to 6/7 of the canvas; YES spans 3/14 to 6/14 of the
					// width plus 3 px and NO 8/14 to 11/14 plus 3 px, both on rows 11/15 to 12/15.
					if(state == 3)
					{
						text.setColor(Color.argb(200, 0, 0, 0));
						canvas.drawRect(canvas.getWidth() / 7, canvas.getHeight() / 7, canvas.getWidth() / 7 * 6, canvas.getHeight() / 7 * 6, text);
						
						text.setColor(Color.RED);
						text.setTextAlign(Paint.Align.CENTER);
						
						
					    text.setTextSize(canvas.getWidth() / 11);
					    
					    canvas.drawText("Congratulations", canvas.getWidth() / 2, canvas.getHeight() / 15 * 4, text);
					    canvas.drawText("your score is", canvas.getWidth() / 2, canvas.getHeight() / 15 * 5, text);
					    
					    text.setTextSize(canvas.getWidth() / 5);
					    canvas.drawText("" + score, canvas.getWidth() / 2, canvas.getHeight() / 15 * 7, text);
					   
					    text.setTextSize(canvas.getWidth() / 11);
					    canvas.drawText("Do you want to ", canvas.getWidth() / 2, canvas.getHeight() / 15 * 9, text);
					    canvas.drawText("try again ?", canvas.getWidth() / 2, canvas.getHeight() / 15 * 10, text);
					    canvas.drawText("YES", canvas.getWidth() / 28 * 9, canvas.getHeight() / 15 * 12 - canvas.getHeight() / 30 + (text.getTextSize() / 3), text);
					    canvas.drawText("NO", canvas.getWidth() / 28 * 19, canvas.getHeight() / 15 * 12 - canvas.getHeight() / 30 + (text.getTextSize() / 3), text);
					    
					    text.setStyle(Paint.Style.STROKE);
					    text.setStrokeWidth(3);
					    canvas.drawRect(canvas.getWidth() / 7, canvas.getHeight() / 7, canvas.getWidth() / 7 * 6, canvas.getHeight() / 7 * 6, text);
					    
					    canvas.drawRect(canvas.getWidth() / 14 * 3, canvas.getHeight() / 15 * 11, canvas.getWidth() / 14 * 6 + 3
					    		, canvas.getHeight() / 15 * 12, text);
					    
					    canvas.drawRect(canvas.getWidth() / 14 * 8, canvas.getHeight() / 15 * 11, canvas.getWidth() / 14 * 11 + 3
					    		, canvas.getHeight() / 15 * 12, text);
					    
					    // The style stays STROKE until the FILL_AND_STROKE set at the top of the
					    // next frame.
					    text.setStrokeWidth(0);
					    // Resets teacher and plane while the overlay shows, so a YES touch
					    // restarts from the launch spot.
					    backward = true;
					    speedx = 0;
					    speedy = 0;
					    
					    x = (canvas.getWidth() / 3);
					    y = (canvas.getHeight() / 5 * 4);
					    plane = BitmapFactory.decodeResource(getResources(), R.drawable.paperplane);
					    
						// State 3 is drawn on every pass, but the flag limits the high-score save
						// to once per game over.
						if(updatescore)
							UpdateScore();
						
					}
				
					
					ourHolder.unlockCanvasAndPost(canvas);
					
				}
				
				
				
			}
		}
	
		
		/**
		 * Clearing isRunning ends the run loop. resume starts a new thread and a new background
		 * player in place of the one pause released.
		 */
		public void pause()
		{
			wl.release();
			background.release();
			background = null;
			isRunning = false;
			
		}
		
		/**
		 * A new background player is built only when pause has set it to null, so the first resume
		 * after onCreate keeps the onCreate player.
		 */
		public void resume()
		{
			wl.acquire();
			if(background == null)
			{
				background = MediaPlayer.create(Surface.this, R.raw.backgroundnoise);
				background.setLooping(true);
				background.setVolume(0.5f, 0.5f);
				if ( AngryTeacherActivity.mute == false)
					background.start();
			}
			isRunning = true;
			// A new Thread object is needed because a finished thread cannot be started again.
			ourThread = new Thread(this);
			ourThread.start();
			
		}
		
		/**
		 * Recycles and clears every bitmap; the draw loop uses them, so this must only run once
		 * the loop has stopped.
		 */
		public void destroy()
		{
			if(plane != null)
			{
				plane.recycle();
				plane = null;
			}
			if(classroom != null)
			{
				classroom.recycle();
				classroom = null;
			}
			if(teacher != null)
			{
				teacher.recycle();
				teacher = null;
			}
			if(angrybubble != null)
			{
				angrybubble.recycle();
				angrybubble = null;
			}
			if(planelife != null)
			{
				planelife.recycle();
				planelife = null;
			}
			if(thermometer != null)
			{
				thermometer.recycle();
				thermometer = null;
			}
			
			System.gc();
		}
		
	}
	
	protected void onPause()
	{
		super.onPause();
		
		ourSurfaceView.pause();
		
	}
	
	protected void onResume()
	{
		super.onResume();
		
		ourSurfaceView.resume();
		wl.acquire();
		
	}


	/**
	 * Returning true consumes ACTION_DOWN so the view also delivers the matching ACTION_UP; the
	 * game-over boxes are checked for every action.
	 */
	public boolean onTouch(View arg0, MotionEvent event) 
	{
		
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		switch (event.getAction()) 
		{
			
			// Player touches the screen
			case MotionEvent.ACTION_DOWN:
			// ready is false while the plane flies and during pauses, so those touches do not move
			// the swipe start.
			if(ready)
			{
				sx = event.getX();
				sy = event.getY();
				fy = 0;
				fx = 0;
				dy = 0;
				dx = 0;
				timer = 0;
				touchstart = System.nanoTime();
			}
			break;
			// Player releases finger from the screen
			case MotionEvent.ACTION_UP:
			
				if(ready)
				{
					fx = event.getX();
					fy = event.getY();
					
					dx = fx - sx;
					dy = fy - sy;
					
					// Elapsed press time in units of 10 ms, so speed is pixels per 10 ms and is
					// added once per frame. Example: 300 px upward in 150 ms gives touchtime = 15
					// and speedy = -20. Both touch events sleep 50 ms before reading the clock, so
					// touchtime is at least 5 and never zero.
					touchtime = (System.nanoTime() - touchstart) / 10000000f;
					
					speedx = dx / touchtime;
					speedy = dy / touchtime;
				   
					// Rotation needs both components nonzero; a purely vertical or horizontal
					// swipe keeps the current bitmap.
					if( dx != 0 && dy != 0)
					{
					
						//**** Metatroph dromolorion se gwnies g ****//
						
						hypotenuse = FloatMath.sqrt(((dx * dx) + (dy * dy)));
						// asin of |dx|/hypotenuse gives the angle from vertical in 0 to 90
						// degrees, mapped below by quadrant: up-right keeps it, up-left negates
						// it, down-right uses 180 - angle, down-left 180 + angle. Example dx =
						// 100, dy = -100 gives 45 degrees, a clockwise turn on screen.
						sin = Math.abs(dx) / hypotenuse;
						angle = (float) Math.asin(sin);
						angle = (float) (angle * 180 / Math.PI);
						
						if( dx < 0 && dy >= 0)
							angle = 180 + angle;
						else if ( dx < 0 && dy < 0)
							angle = -angle;
						else if( dx >= 0 && dy >= 0)
							angle = 180 - angle;						
						
						
						//****** odigei giro to aeroplano *******//
						
						
						Matrix matrix = new Matrix();
						matrix.postRotate(angle);
						// The copy is rotated from the current plane bitmap; state 0 reloads the
						// unrotated image, so each throw starts from zero rotation.
						plane = Bitmap.createBitmap(plane,0,0,plane.getWidth(),plane.getHeight(),matrix,true);
					}
				}
				    
				// A combined speed under 2 px per tick counts as a tap: the throw is cancelled and
				// ready stays true; otherwise further swipes are locked out until the throw ends.
				if ((Math.abs(speedx) + Math.abs(speedy)) < 2)
				{
					speedx = 0;
					speedy = 0;
					plane = BitmapFactory.decodeResource(getResources(), R.drawable.paperplane);
				}
				else
					ready = false;
				
				break;
		}
		
		// This runs for any action, so a finger landing in a box acts at once; YES starts a new
		// game through state 0, and NO stops the loop and closes the activity.
		if(state == 3)
		{
			// These touch rectangles must match the YES and NO boxes drawn in state 3. They
			// use the display size stored in onCreate.
			if(event.getX() >= width / 14 * 3 && event.getY() >= height / 15 * 11 && event.getX() <= width / 14 * 6 + 3
					&& event.getY() <= height / 15 * 12 )
			{
				lives = 6;
				score = 0;
				state = 0;
				ready = true;
			}
			else if(event.getX() >= width / 14 * 8 && event.getY() >= height / 15 * 11 && event.getX() <= width / 14 * 11 + 3
				    		&& event.getY() <= height / 15 * 12 )
			{
				isRunning = false;
				finish();
			}	
		}
	    
	    return true;
	}
	/**
	 * Reads the ten stored scores (missing keys count as "0"), adds the current score as an
	 * eleventh and sorts all eleven in descending order. Only the top ten are written back, so the
	 * lowest drops out; e.g. a score of 42 against stored 50, 40, ... places second.
	 */
	public void UpdateScore()
	{
				int[] tempscore= new int [11];
			    int temp;
			    int i, j;
			     
			    scoreData = getSharedPreferences(highscore, MODE_PRIVATE);

			    for( i = 1 ; i <= 10 ; i++)
			    	tempscore[i - 1] = Integer.parseInt(scoreData.getString("" + i, "0"));
			    
			    tempscore[10] = score;
			     
			    // Each outer pass swaps the largest remaining value into position i.
			    for( i = 0 ; i < 11 ; i++)
			    	for(j = i + 1; j < 11 ; j++)
			    		if(tempscore[i] < tempscore[j])
			    		{
					    	temp = tempscore[i];
					    	tempscore[i]=tempscore[j];
					    	tempscore[j]=temp;
				    	}
			    editor = scoreData.edit();
			     
			    editor.putString("1", String.valueOf(tempscore[0]));
			    editor.putString("2", String.valueOf(tempscore[1]));
			    editor.putString("3", String.valueOf(tempscore[2]));
			    editor.putString("4", String.valueOf(tempscore[3]));
			    editor.putString("5", String.valueOf(tempscore[4]));
			    editor.putString("6", String.valueOf(tempscore[5]));
			    editor.putString("7", String.valueOf(tempscore[6]));
			    editor.putString("8", String.valueOf(tempscore[7]));
			    editor.putString("9", String.valueOf(tempscore[8]));
			    editor.putString("10", String.valueOf(tempscore[9]));
			    // commit writes synchronously; clearing the flag stops later state 3 frames from
			    // saving again.
			    editor.commit();
			    updatescore = false;
			    
	}
	
	/**
	 * Loads the front-facing teacher and the thermometer for anger 1 to 5; any other value leaves
	 * both unchanged. It is called after the increment, so it shows the new level.
	 */
	public void AngerFront()
	{
		if(anger == 1)
		{
			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacher1);
		    thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer1);
		    thermometer = Bitmap.createScaledBitmap(thermometer, width / 6, height / 3, true);
		}
		else if(anger == 2)
		{
			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacher2);
			thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer2);
			thermometer = Bitmap.createScaledBitmap(thermometer, width / 6, height / 3, true);
		}
		else if(anger == 3)
		{
			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacher3);
			thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer3);
			thermometer = Bitmap.createScaledBitmap(thermometer, width / 6, height / 3, true);
		}	
		else if(anger == 4)
		{
			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacher4);
			thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer4);
			thermometer = Bitmap.createScaledBitmap(thermometer, width / 6, height / 3, true);
		}
		else if(anger == 5)
		{
			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacher5);
			thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer5);
			thermometer = Bitmap.createScaledBitmap(thermometer, width / 6, height / 3, true);
		}
	}
	/**
	 * Back-facing counterpart; after a miss anger has just been reset to 1, so it returns the
	 * teacher and thermometer to the first level.
	 */
	public void AngerBack()
	{
		if(anger == 1)
		{
			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback1);
		    thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer1);
		    thermometer = Bitmap.createScaledBitmap(thermometer, width / 6, height / 3, true);
		}
		else if(anger == 2)
		{
			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback2);
			thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer2);
			thermometer = Bitmap.createScaledBitmap(thermometer, width / 6, height / 3, true);
		}
		else if(anger == 3)
		{
			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback3);
			thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer3);
			thermometer = Bitmap.createScaledBitmap(thermometer, width / 6, height / 3, true);
		}	
		else if(anger == 4)
		{
			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback4);
			thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer4);
			thermometer = Bitmap.createScaledBitmap(thermometer, width / 6, height / 3, true);
		}
		else if(anger == 5)
		{
			teacher = BitmapFactory.decodeResource(getResources(), R.drawable.angryteacherback5);
			thermometer = BitmapFactory.decodeResource(getResources(),R.drawable.thermometer5);
			thermometer = Bitmap.createScaledBitmap(thermometer, width / 6, height / 3, true);
		}
	}
		

}
