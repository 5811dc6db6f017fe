/*
 * Shows a full-screen, three-slide tutorial in which each slide plays a looping raw video on a
 * TextureView and moves on by a horizontal swipe or a next link. The activity hosts a ViewPager
 * whose adapter builds each slide from its index and the slide count. Each slide finds its layout,
 * video, player view and link by appending its index to a name and reading the matching generated
 * resource field by reflection. Playback is set up when the slide starts and its texture is
 * available, and released when the slide stops or the texture is destroyed. The static from value,
 * set on each launch, decides whether leaving the tutorial goes to Deal or takes the default
 * route.
 */
package fr.solberel.myprovence;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sam4mobile.S4MAnalytic;
import com.sam4mobile.model.S4MBrowsingDataObject;

public class Video extends FragmentActivity {
	VideoPager videoPager;
	ViewPager tutoViewPager;
    /**
     * Set from each launching intent's "from" extra, null when it has none; non-null makes Back
     * and the last slide's link open Deal instead of the default behaviour.
     */
    static String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Read on every creation, and getStringExtra returns null when the extra is absent, so a
        // launch without it resets the value rather than keeping one from an earlier launch.
        Video.from = intent.getStringExtra("from");

        // The title feature has to be requested before setContentView, or the framework throws;
        // the fullscreen flag hides the status bar behind the videos.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video);

		videoPager = new VideoPager(getSupportFragmentManager());
		tutoViewPager = (ViewPager) findViewById(R.id.pager);
		tutoViewPager.setAdapter(videoPager);
	}

    @Override
    public void onBackPressed() {
        // With a from value, Back opens Deal and finishes this screen instead of the default
        // behaviour of returning to the previous screen.
        if (Video.from != null) {
            Intent dealActivity = new Intent(this, Deal.class);
            startActivity(dealActivity);
            finish();
        } else {
            super.onBackPressed();
        }
    }
	/**
	 * Slides call this only after checking that the target index lies inside the slide count.
	 */
	public void setCurrentItem (int item, boolean smoothScroll) {
		tutoViewPager.setCurrentItem(item, smoothScroll);
	}

	public static class VideoPager extends FragmentPagerAdapter {

		public VideoPager(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Each position gets a slide that carries its index and the total, which the slide
			// later uses for resource names and as the bounds for moving.
			return new VideoSlide(i, getCount());
		}

		@Override
		public int getCount() {
			// Fixed count, so each index from 0 to 2 needs matching tuto_N, slide_video_N,
			// videoPlayer_N and nextVideo_N resources.
			return 3;
		}

	}

	/**
	 * Video Slide
	 */

	public static class VideoSlide extends Fragment implements TextureView.SurfaceTextureListener {
		private MediaPlayer mMediaPlayer;
		private Surface mSurface;
		private float mVideoHeight;
		private float mVideoWidth;

		/**
		 * Touch x positions at ACTION_DOWN and ACTION_UP, compared to detect a swipe.
		 */
		float x1 = 0;
		float x2 = 0;
		/**
		 * Minimum horizontal travel, in pixels, for a swipe to change slide.
		 */
		int MIN_DISTANCE = 150;

		int currentIndex;
		int countVideo;

		/**
		 * Used when the system restores the slide; onCreate reads the index and count back from the
		 * arguments.
		 */
		public VideoSlide() {
		}

		/**
		 * The fields are set for immediate use and copied into the arguments Bundle, which is what
		 * survives recreation.
		 */
		public VideoSlide(int currentIndex, int countVideo) {
			this.currentIndex = currentIndex;
			this.countVideo = countVideo;
			Bundle args = new Bundle();
			args.putInt("currentIndex", currentIndex);
			args.putInt("countVideo", countVideo);
			setArguments(args);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			currentIndex = getArguments().getInt("currentIndex");
			countVideo = getArguments().getInt("countVideo");
		}

		/**
		 * After the first call both fields are null, so onStop, onSurfaceTextureDestroyed and
		 * onStart can each call this without releasing anything twice.
		 */
		private void stopVideo() {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if (mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
		}

		private void calculateVideoSize() {
			try {
				Integer videoId = R.raw.class.getField("tuto_"+currentIndex).getInt(null);
				String videoPath = "android.resource://" + this.getClass().getPackage().getName() + "/" + videoId;
				Uri video = Uri.parse(videoPath);

				MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
				metaRetriever.setDataSource(getActivity().getApplicationContext(), video);

				String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				metaRetriever.release();

				// Missing metadata gives a size of 0; any caught error leaves both sizes at their
				// previous values, which are 0 on first use.
				if (height != null) {
					mVideoHeight = Float.parseFloat(height);
				} else {
					mVideoHeight = 0;
				}

				if (width != null) {
					mVideoWidth = Float.parseFloat(width);
				} else {
					mVideoWidth = 0;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private void updateTextureViewSize(int viewWidth, int viewHeight) {
			float scaleX = 1.0f;

			// Density turns the 25 dp pivot offset below into pixels.
			float density = this.getResources().getDisplayMetrics().density;

		    if (mVideoWidth > viewWidth && mVideoHeight > viewHeight) {
		        scaleX = mVideoWidth / viewWidth;
		    } else if (mVideoWidth < viewWidth && mVideoHeight < viewHeight) {
		        scaleX = viewWidth / mVideoWidth;
		    }


		    float scaleY = 1;
		    scaleX = 1.2f;
			// Calculate pivot points, in our case crop from center
		    int pivotPointX = viewWidth/2;
		    int pivotPointY = viewHeight/2;
		    // The pivot sits 25 dp right of centre: for a 1080-pixel-wide screen at density 3,
		    // pivotX is 540 + 75 = 615.
		    pivotPointX = (int) (pivotPointX + (25 * density));

			Matrix matrix = new Matrix();
		    // Stretches horizontally by 1.2 around that pivot, with no vertical change; a point at
		    // x = 0 maps to 615 + (0 - 615) × 1.2 = -123, so the edges fall off screen.
		    matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

			try {
				Integer videoPlayerId = R.id.class.getField("videoPlayer_"+currentIndex).getInt(null);
				TextureView videoPlayer = (TextureView) this.getActivity().findViewById(videoPlayerId);
				videoPlayer.setTransform(matrix);
				// The view is resized to the full display in pixels, and its parent has to accept
				// RelativeLayout params.
				videoPlayer.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = null;

			try {
				// The layout is chosen by index, for example slide_video_2 for the last slide; if
				// any lookup or the inflation fails, the slide returns a null view.
				int layoutId = R.layout.class.getField("slide_video_"+currentIndex).getInt(null);
				view = inflater.inflate(layoutId, container, false);

                view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true for every event, including ACTION_DOWN, keeps this view
						// receiving the gesture through ACTION_UP.
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								x1 = event.getX();
								break;

							case MotionEvent.ACTION_UP:
								x2 = event.getX();
								// Positive means the finger moved right. For example, down at 400
								// and up at 200 gives -200, past 150, so slide 1 moves to slide 2
								// when the count is 3.
								float deltaX = x2 - x1;

								// Swipe to right
								if (deltaX > 0) {
									if (Math.abs(deltaX) > MIN_DISTANCE) {
										// The first slide ignores right swipes.
										if (currentIndex -1 >= 0) {
											Video activityVideo = (Video) VideoSlide.this.getActivity();
											activityVideo.setCurrentItem(currentIndex - 1, true);
										}
									}
								}

								// Swipe to left
								if (deltaX < 0) {
									if (Math.abs(deltaX) > MIN_DISTANCE) {
										// The last slide ignores left swipes, so only its next
										// link leaves it.
										if (currentIndex + 1 < countVideo) {
											Video activityVideo = (Video) VideoSlide.this.getActivity();
											activityVideo.setCurrentItem(currentIndex + 1, true);
										}
									}
								}
								break;
						}

						return true; // consume the touch event
					}
				});
			} catch (Exception e) {
				view = null;
			}

			return view;
		}
		@Override
		public void onStart() {
			super.onStart();

			// The player and the link are set up in separate try blocks, so a failure in one does
			// not skip the other.
			try {
				Integer videoPlayerId = R.id.class.getField("videoPlayer_"+currentIndex).getInt(null);
				TextureView videoPlayer = (TextureView) this.getActivity().findViewById(videoPlayerId);
				// Any earlier player is released and the size is read before the listener is
				// attached, so the sizes are set when onSurfaceTextureAvailable uses them. A surface
				// kept from before the screen was left does not call back again, so playback
				// restarts here.
				stopVideo();
				calculateVideoSize();
				videoPlayer.setSurfaceTextureListener(this);
				if (videoPlayer.isAvailable()) {
					onSurfaceTextureAvailable(videoPlayer.getSurfaceTexture(), videoPlayer.getWidth(), videoPlayer.getHeight());
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

			try {
				// A missing link, or a view of another type, is caught by the broad handler and
				// only logged.
				Integer nextLinkId = R.id.class.getField("nextVideo_"+currentIndex).getInt(null);
				LinearLayout nextLink = (LinearLayout) this.getActivity().findViewById(nextLinkId);
				nextLink.setOnClickListener(nextVideoHandler);
			} catch (Exception e) {
                e.printStackTrace();
            }
		}

		@Override
		public void onStop() {
			super.onStop();
			// The player is released on every stop, so returning to the slide relies on onStart to
			// build a new one.
			stopVideo();
		}

		/**
		 * Reports the tap to both trackers before navigating; names are numbered from 1, so index
		 * 0 reports _Tuto1.
		 */
		View.OnClickListener nextVideoHandler = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Google Analytics
				Tracker t = ((GlobalClass) VideoSlide.this.getActivity().getApplication()).getTracker(GlobalClass.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder().setCategory("Tuto").setAction("_Tuto"+(currentIndex+1)).setLabel("Evenement").build());

				// S4M Analytics
				S4MAnalytic s4mT = ((GlobalClass) VideoSlide.this.getActivity().getApplication()).getS4MTracker();
				S4MBrowsingDataObject browsingDataObject = new S4MBrowsingDataObject();
				browsingDataObject.setViewURI("Tuto");
				browsingDataObject.setViewTitle("_Tuto"+(currentIndex+1));
				s4mT.trackBrowsing(browsingDataObject);

				// Slides before the last advance the pager; the last one leaves the tutorial,
				// going to Deal when from is set and to Profile otherwise, and finishes this
				// activity in both cases.
				if (currentIndex + 1 < countVideo)  {
					Video activityVideo = (Video) VideoSlide.this.getActivity();
					activityVideo.setCurrentItem(currentIndex + 1, true);
				} else {

                    if (Video.from != null) {
                        Intent dealActivity = new Intent(VideoSlide.this.getActivity(), Deal.class);
                        startActivity(dealActivity);
                        VideoSlide.this.getActivity().finish();
                    } else {
                        Intent profileActivity = new Intent(VideoSlide.this.getActivity(), Profile.class);
                        startActivity(profileActivity);
                        VideoSlide.this.getActivity().finish();
                    }

				}
			}
		};

		/**
		 * Size changes are ignored; the transform is computed from the display size only when a
		 * surface becomes available.
		 */
		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Returning true lets the view release the texture once the player has let go of it.
			stopVideo();
			return true;
		}

		/**
		 * Per-frame updates need no handling.
		 */
		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			// Wraps the texture so MediaPlayer can draw into it; stopVideo releases this wrapper.
			mSurface = new Surface(surfaceTexture);

			try {
				DisplayMetrics displayMetrics = new DisplayMetrics();
				// Display metrics are in physical pixels and serve below as the target view size.
				this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

				Integer videoId = R.raw.class.getField("tuto_"+currentIndex).getInt(null);
				String videoPath = "android.resource://" + this.getClass().getPackage().getName() + "/" + videoId;
				Uri video = Uri.parse(videoPath);
				// Each available surface creates a new looping player; stopVideo releases it and
				// its surface when the slide stops or its texture is destroyed.
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(getActivity().getApplicationContext(), video);
				mMediaPlayer.setSurface(mSurface);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepareAsync();
				// Playback starts in the prepared callback, and looping restarts it at each end.
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						mediaPlayer.start();
					}
				});

				// The transform uses the full display size, not the width and height passed to
				// this callback.
				updateTextureViewSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
            } catch (Exception e) {
                // Any failure, such as a missing tuto_N resource, is only logged and playback does
                // not start.
                e.printStackTrace();
            }
        }
	}
}
