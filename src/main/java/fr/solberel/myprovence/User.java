package fr.solberel.myprovence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sam4mobile.S4MAnalytic;
import com.sam4mobile.model.S4MActionDataObject;
import com.sam4mobile.model.S4MBrowsingDataObject;

import fr.solberel.myprovence.custom.CustomButton;
import fr.solberel.myprovence.custom.CustomEditText;
import fr.solberel.myprovence.custom.CustomTextView;
import fr.solberel.myprovence.custom.LocationServiceManager;
import fr.solberel.myprovence.request.HttpManager;
import fr.solberel.myprovence.request.HttpResponseInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gère la connexion / inscription / géolocalisation / facebook
 */
public class User extends Activity implements HttpResponseInterface {

	/**
	 * Progress dialog of the request in flight. Each request path shows it before calling
	 * HttpManager.execute, and processFinish dismisses it for every recognised ws_url.
	 */
	public ProgressDialog dialog;
	private UiLifecycleHelper uiHelper;
	private LoginButton facebookBtn;
	private CustomEditText username;
	private CustomEditText password;
	private CustomEditText city;
	private CustomEditText email;
	private VideoView videoBackground;

	public String facebookId = "";

	// Regex pattern
	private String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private Pattern pattern = Pattern.compile(EMAIL_PATTERN);

	/*
	 * A chaque création d'activité, déduit la vue à charger par son nom en
	 * suffixant par l'évènement levé.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Intent courant lié à l'activité
		Intent intent = getIntent();

		// Cache la barre de titre et passe en plein écran
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Récupère le type et charge la vue dans le contenu
		Bundle bundle = intent.getExtras();
		// Without extras nothing is set up: no layout, listeners or video.
		if (bundle != null) {

			// Type de page user (login/register/prehome)
			String type = bundle.getString("type");

			// Si la vue existe on la défini comme contenu
			try {
				// The layout is picked by reflection from "activity_user_" plus the type, so
				// "login" loads R.layout.activity_user_login. If no such field exists, the
				// exception is swallowed, no content view is set and the findViewById calls below
				// return null. This must stay after requestWindowFeature above, because Android
				// rejects window features requested once content is set.
				setContentView(R.layout.class.getField(
						"activity_user_" + type).getInt(null));
			} catch (Exception e) {
			}

			// #Login - #Register
			if (type.equals("login") || type.equals("register")) {

				// Boutton de connexion Facebook
				facebookBtn = (LoginButton) findViewById(R.id.facebookBtn);

				// Compte
				username = (CustomEditText) findViewById(R.id.loginAccount);

				// Mot de passe
				password = (CustomEditText) findViewById(R.id.loginPassword);
			}

			// #Login
			if (type.equals("login")) {

				// Boutton de connexion
				CustomButton loginButton = (CustomButton) findViewById(R.id.loginSubmitBtn);
				loginButton.setOnClickListener(loginHandler);
			}

			// #Register
			if (type.equals("register")) {

				// Compte
				username = (CustomEditText) findViewById(R.id.registerAccount);

				// Mot de passe
				password = (CustomEditText) findViewById(R.id.registerPassword);

				// Email
				email = (CustomEditText) findViewById(R.id.registerEmail);

				// Ville
				city = (CustomEditText) findViewById(R.id.registerCity);

				// Boutton d'inscription
				CustomButton registerButton = (CustomButton) findViewById(R.id.registerSubmitBtn);
				// For register, username and password were just replaced with the register-form
				// fields, so the login ids set in the shared block above are not used on this
				// page.
				registerButton.setOnClickListener(registerHandler);
			}

			// #PreHome
			if (type.equals("prehome")) {

				// Bouton pour continuer
				RelativeLayout preHomeContinue = (RelativeLayout) findViewById(R.id.preHomeNext);
				preHomeContinue.setOnClickListener(continueHandler);

				// This Handler is bound to the main looper, so the geolocation dialog is built on
				// the UI thread 1000 ms after onCreate.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {

						// Box dialog
						AlertDialog.Builder builder = new AlertDialog.Builder(
								User.this);

						// Vue à charger dans la boîte
						View userGeolocation = getLayoutInflater().inflate(
								R.layout.user_geolocation, null, false);

						// Text de la boîte à définir dynamiquement
						CustomTextView dialogText = (CustomTextView) userGeolocation
								.findViewById(R.id.geolocationMessage);

						dialogText.setText(R.string.geolocation_text);
						builder.setView(userGeolocation);

						// Bouton 'positif'
						builder.setPositiveButton(
								R.string.accept,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int id) {
										
										// Tracker
										Tracker t = ((GlobalClass)getApplication()).getTracker(
								    		    GlobalClass.TrackerName.APP_TRACKER);
										
										// The same action label goes to both trackers. Keep the
										// Google Analytics and S4M labels matched.
										t.send(new HitBuilders.EventBuilder().setCategory("Geolocalisation").setAction("_Geoloc_accepter").setLabel("Evenement").build());
										
										S4MAnalytic s4mT = ((GlobalClass)getApplication()).getS4MTracker();

										// play a tag
										S4MActionDataObject actionDataObject = new S4MActionDataObject();
										actionDataObject.setUri("Geolocalisation");
										actionDataObject.setActionLabel("_Geoloc_accepter");
										s4mT.trackAction(actionDataObject);

										// Active la géolocalisation
										GlobalClass globalVariable = (GlobalClass) getApplicationContext();
										// Geolocation is enabled on the user held by the
										// application, then stored back with setUser.
										fr.solberel.myprovence.model.User userTemp = globalVariable
												.getCurrentUser();
										userTemp.enableGeolocation();
										globalVariable.setUser(userTemp);

										// Message flash
										Toast.makeText(
												getApplicationContext(),
												User.this
														.getResources()
														.getString(
																R.string.preferences_update),
												Toast.LENGTH_SHORT).show();

										// On ferme
										dialog.dismiss();
									}
								});

						// Bouton négatif
						builder.setNegativeButton(
								R.string.refuse,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										
										// Tracker
										Tracker t = ((GlobalClass)getApplication()).getTracker(
								    		    GlobalClass.TrackerName.APP_TRACKER);
										
										t.send(new HitBuilders.EventBuilder().setCategory("Geolocalisation").setAction("_Geoloc_refuser").setLabel("Evenement").build());
										
										S4MAnalytic s4mT = ((GlobalClass)getApplication()).getS4MTracker();

										S4MActionDataObject actionDataObject = new S4MActionDataObject();
										actionDataObject.setUri("Geolocalisation");
										actionDataObject.setActionLabel("_Geoloc_refuser");
										s4mT.trackAction(actionDataObject);

										// On ferme
										dialog.dismiss();
									}
								});

						// On charge la boîte de dialogue créée
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}, 1000);
			}

			// Bouton 'retour'
			ImageView backButton = (ImageView) findViewById(R.id.returnButton);
			// The back button and the forgot-password link exist only on some layouts, hence the
			// null checks.
			if (backButton != null)
				backButton.setOnClickListener(backHandler);

			// Bouton mot de passe oublié
			CustomTextView forgotPassword = (CustomTextView) findViewById(R.id.loginForgotPassword);
			if (forgotPassword != null)
				forgotPassword.setOnClickListener(forgotPasswordHandler);

			// On charge la vidéo d'arrière plan
			initVideo();

			// On est dans login/register
			if (facebookBtn != null) {

				// Facebook init
				uiHelper = new UiLifecycleHelper(this, statusCallback);
				// Passing savedInstanceState lets the helper restore the Facebook session across
				// recreation.
				uiHelper.onCreate(savedInstanceState);

				// The email permission is what lets user.getProperty("email") below return a
				// value.
				facebookBtn.setReadPermissions(Arrays.asList("email"));
				facebookBtn
						.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

							// Quand les informations de l'utilisateur sont récupérées
							public void onUserInfoFetched(GraphUser user) {
								if (user != null) {
									
									Tracker t = ((GlobalClass)getApplication()).getTracker(
								    		    GlobalClass.TrackerName.APP_TRACKER);
									
									// Only the register layout sets city, so a non-null city marks
									// the event as a Facebook signup rather than a Facebook login.
									t.send(new HitBuilders.EventBuilder().setCategory("Accueil").setAction( city != null ? "_Inscription_FB" : "_Connexion_FB").setLabel("Evenement").build());
									
									S4MAnalytic s4mT = ((GlobalClass)getApplication()).getS4MTracker();

									// play a tag
									S4MBrowsingDataObject browsingDataObject = new S4MBrowsingDataObject();
									browsingDataObject.setViewURI("Accueil");
									browsingDataObject.setViewTitle(city != null ? "_Inscription_FB"
											: "_Connexion_FB");
									s4mT.trackBrowsing(browsingDataObject);

									// Important, id de l'utilisateur
									facebookId = user.getId();

									// Si la vidéo ne fonctionne pas
									if (!videoBackground.isPlaying()) {
										initVideo();
									}

									// Nom d'utilisateur
									if (username != null) {
										// EDITABLE keeps the prefilled value editable by the user.
										username
												.setText(user.getName(),
														TextView.BufferType.EDITABLE);
									}

									// Email
									if (email != null
											&& user.getProperty("email") != null) {
										email.setText(user.getProperty("email")
												.toString(),
												TextView.BufferType.EDITABLE);
									}

									// Ville
									if (city != null
											&& user.getLocation() != null
											&& user.getLocation().getLocation() != null) {
										city.setText(user.getLocation()
												.getLocation().getCity(),
												TextView.BufferType.EDITABLE);
									}
								}
							}
						});
			}

		}
	}

	// capture du btn retour du divice
	@Override
	public void onBackPressed() {

		// On arrête la vidéo
		stopVideo();

		// This always opens Home and finishes, instead of returning to whatever screen preceded
		// this one.
		Intent homeActivity = new Intent(User.this,
				Home.class);
		startActivity(homeActivity);

		finish(); // On ferme l'activité
	}

	// Facebook ...
	@Override
	public void onResume() {
		super.onResume();
		// uiHelper exists only when facebookBtn was found in onCreate, so every lifecycle forward
		// tests facebookBtn, not uiHelper.
		if (facebookBtn != null) {
			uiHelper.onResume();
		}
		// On first launch this runs right after the call in onCreate, so the video is set up
		// twice. It also restarts playback after a pause.
		initVideo();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (facebookBtn != null) {
			uiHelper.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (facebookBtn != null) {
			uiHelper.onDestroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (facebookBtn != null) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		if (facebookBtn != null) {
			uiHelper.onSaveInstanceState(savedState);
		}
	}

	// Callback de session Facebook
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		// Only logs state changes. The user data arrives through the LoginButton callback.
		public void call(Session session, SessionState state,
				Exception exception) {
			if (state.isOpened()) {
				Log.d("MainActivity", "Facebook session opened.");
			} else if (state.isClosed()) {
				Log.d("MainActivity", "Facebook session closed.");
			}
		}
	};

	// Bouton retour
	View.OnClickListener backHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// On arrête la vidéo
			stopVideo();

			Intent homeActivity = new Intent(User.this,
					Home.class);
			startActivity(homeActivity);

			finish(); // On ferme l'activité
		}

	};

	/**
	 * Gère le bouton 'Mot de passe oublié'
	 */
	View.OnClickListener forgotPasswordHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Tracker
			Tracker t = ((GlobalClass)getApplication()).getTracker(
	    		    GlobalClass.TrackerName.APP_TRACKER);
			
			t.send(new HitBuilders.EventBuilder().setCategory("Accueil").setAction("_Mot_de_passe_oublié").setLabel("Evenement").build());
			S4MAnalytic s4mT = ((GlobalClass)getApplication()).getS4MTracker();
			
			// play a tag
	        S4MActionDataObject actionDataObject = new S4MActionDataObject();
	        actionDataObject.setUri("Accueil");
	        actionDataObject.setActionLabel("_Mot_de_passe_oublié");
	        s4mT.trackAction(actionDataObject);
	        

			// Création de la box
			AlertDialog.Builder builder = new AlertDialog.Builder(User.this);

			builder.setTitle(R.string.forgot_password2);

			// Message de la box
			builder.setMessage(R.string.forgot_password_text);

			// L'email sur lequel on souhaite une récupération
			final EditText forgotField = new EditText(User.this);
			// The text class plus the email variation brings up an email keyboard.
			forgotField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			builder.setView(forgotField);

			// Positif : envoyer la demande
			builder.setPositiveButton(R.string.send,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

							// This assigns the activity field, not the dialog parameter.
							// processFinish dismisses that field, so every request must set it
							// before execute.
							User.this.dialog = ProgressDialog
									.show(User.this,
											"",
											getResources()
													.getString(
															R.string.forgot_password_wait),
											true);

							// On envoie les infos au serveur
							try {

								// Objet JSON à envoyer
								JSONObject data = new JSONObject();
								// The address is sent as typed, with no format check.
								data.put("email", forgotField.getText()
										.toString());

								// Création de la requête
								List<NameValuePair> params = new ArrayList<NameValuePair>(
										1);
								params.add(new BasicNameValuePair("data", data
										.toString()));

								// Instanciation AsyncTask (doit être dans le
								// thread principal)
								HttpManager passwordReset = new HttpManager();
								passwordReset.method = "post";
								passwordReset.params = params;
								passwordReset.delegate = User.this;
								// The reply is routed in processFinish by its ws_url, which must
								// read "api/user/password".
								passwordReset.execute("user/password");

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			// Négatif : annuler
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});

			// Création de la box
			AlertDialog dialog = builder.create();
			dialog.show();
		}

	};

	/**
	 * Gère le bouton de connexion (click)
	 */
	View.OnClickListener loginHandler = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Counts empty or invalid fields. Any count above 0 shows one shared dialog instead of
			// sending.
			Integer error = 0;
			Integer inputPadding = getResources().getDimensionPixelSize(
					R.dimen.input_padding);

			// Si le nom est vide
			if (username.getText().toString().equals("")) {
				// Padding is reapplied after each background change because a new background
				// drawable can replace the view's padding.
				username.setBackgroundResource(R.drawable.white_flat_error);
				username.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
				error++;
			}
			// Le champ est correct
			else {
				username.setBackgroundResource(R.drawable.white_flat_border_bottom);
				username.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
			}

			// Mot de passe vide
			if (password.getText().toString().equals("")) {
				password.setBackgroundResource(R.drawable.white_flat_error);
				password.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
				error++;
			}
			// Le champ est correct
			else {
				password.setBackgroundResource(R.drawable.white_flat);
				password.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
			}

			// Si on a trouvé des erreurs
			if (error > 0) {

				// Box dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(
						User.this);
				builder.setMessage(R.string.all_fields_required2);

				// Bouton 'positif'
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});

				// On charge la boîte de dialogue créée
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			// Formulaire OK
			else {
				
				// Tracker
				Tracker t = ((GlobalClass)getApplication()).getTracker(
		    		    GlobalClass.TrackerName.APP_TRACKER);
				
				t.send(new HitBuilders.EventBuilder().setCategory("Accueil").setAction("_Connexion").setLabel("Evenement").build());

				S4MAnalytic s4mT = ((GlobalClass)getApplication()).getS4MTracker();
				// play a tag
				S4MBrowsingDataObject browsingDataObject = new S4MBrowsingDataObject();
				browsingDataObject.setViewURI("Accueil");
				browsingDataObject.setViewTitle("_Connexion");
				s4mT.trackBrowsing(browsingDataObject);
				// Opening popup:
				dialog = ProgressDialog.show(User.this, "",
						getResources().getString(R.string.login_wait), true);

				// Création de la requête
				List<NameValuePair> params = new ArrayList<NameValuePair>(2);
				// Login posts plain form fields, while register and password reset wrap a JSON
				// string in a single "data" field.
				params.add(new BasicNameValuePair("_username", username
						.getText().toString()));
				params.add(new BasicNameValuePair("_password", password
						.getText().toString()));

				// Instanciation AsyncTask (doit être dans le thread principal)
				HttpManager login = new HttpManager();
				login.method = "post";
				login.params = params;
				login.delegate = User.this;
				// The reply is handled in processFinish when ws_url reads "api/user/login".
				login.execute("user/login");

			}
		}

	};

	/**
	 * Gère le bouton d'inscription (click)
	 */
	View.OnClickListener registerHandler = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Integer error = 0;
			Integer inputPadding = getResources().getDimensionPixelSize(
					R.dimen.input_padding);

			// Si le nom est vide
			if (username.getText().toString().equals("")) {
				username.setBackgroundResource(R.drawable.white_flat_error);
				username.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
				error++;
			}
			// Le champ est correct
			else {
				username.setBackgroundResource(R.drawable.white_flat_border_bottom);
				username.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
			}

			// Email vide / Mauvaise forme
			if (email.getText().toString().equals("")
					|| !pattern.matcher(email.getText().toString()).matches()) {
				email.setBackgroundResource(R.drawable.white_flat_error);
				email.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
				error++;
			}
			// Le champ est correct
			else {
				email.setBackgroundResource(R.drawable.white_flat_border_bottom);
				email.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
			}

			// Mot de passe vide
			if (password.getText().toString().equals("")) {
				password.setBackgroundResource(R.drawable.white_flat_error);
				password.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
				error++;
			}
			// Le champ est correct
			else {
				password.setBackgroundResource(R.drawable.white_flat_border_bottom);
				password.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
			}

			// Ville
			if (city.getText().toString().equals("")) {
				city.setBackgroundResource(R.drawable.white_flat_error);
				city.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
				error++;
			}
			// Le champ est correct
			else {
				city.setBackgroundResource(R.drawable.white_flat);
				city.setPadding(inputPadding, inputPadding, inputPadding,
						inputPadding);
			}

			// Si on à trouvé des erreurs
			if (error > 0) {

				// Box dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(
						User.this);
				builder.setMessage(R.string.all_fields_required2);

				// Bouton 'positif'
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
							}
						});

				// On charge la boîte de dialogue créée
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			// Formulaire OK
			else {
				// Tracker ici
				Tracker t = ((GlobalClass)getApplication()).getTracker(
		    		    GlobalClass.TrackerName.APP_TRACKER);
				
				t.send(new HitBuilders.EventBuilder().setCategory("Accueil").setAction("_Inscription").setLabel("Evenement").build());
				
				S4MAnalytic s4mT = ((GlobalClass)getApplication()).getS4MTracker();
				// play a tag
				S4MBrowsingDataObject browsingDataObject = new S4MBrowsingDataObject();
				browsingDataObject.setViewURI("Accueil");
				browsingDataObject.setViewTitle("_Inscription");
				s4mT.trackBrowsing(browsingDataObject);
				// Opening popup:
				dialog = ProgressDialog.show(User.this, "",
						getResources().getString(R.string.register_wait), true);

				// On envoie les infos au serveur
				try {

					// Objet JSON à envoyer
					JSONObject data = new JSONObject();
					data.put("username", username.getText().toString());
					data.put("email", email.getText().toString());
					data.put("password", password.getText().toString());
					// Filled from the same field, so passwordVerify always equals password.
					data.put("passwordVerify", password.getText().toString());
					data.put("city", city.getText().toString());
					// This stays "" unless a Facebook user was fetched on this screen.
					data.put("facebook", facebookId);

					// Création de la requête
					List<NameValuePair> params = new ArrayList<NameValuePair>(1);
					params.add(new BasicNameValuePair("data", data.toString()));

					// Instanciation AsyncTask (doit être dans le thread
					// principal)
					HttpManager register = new HttpManager();
					register.method = "post";
					register.params = params;
					register.delegate = User.this;
					// The reply is handled in processFinish when ws_url reads "api/user/create".
					register.execute("user/create");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * On arrête la vidéo et on redirige vers la page des deals
	 */
	View.OnClickListener continueHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// On arrête la vidéo
			stopVideo();

			// Tracker
			Tracker tracker = ((GlobalClass)getApplication()).getTracker(
	    		    GlobalClass.TrackerName.APP_TRACKER);
			
			tracker.send(new HitBuilders.EventBuilder().setCategory("Geolocalisation").setAction("_Geoloc_continuer").setLabel("Evenement").build());

			S4MAnalytic s4mT = ((GlobalClass)getApplication()).getS4MTracker();
			// play a tag
			S4MBrowsingDataObject browsingDataObject = new S4MBrowsingDataObject();
			browsingDataObject.setViewURI("Geolocalisation");
			browsingDataObject.setViewTitle("_Geoloc_continuer");
			s4mT.trackBrowsing(browsingDataObject);

			Intent bonPlanActivity = new Intent(User.this,
					Deal.class);
			startActivity(bonPlanActivity);

			// On ferme l'activité
			finish();
		}

	};

	/**
	 * On charge la vidéo d'arrière plan
	 */
	public void initVideo() {

		// Ressource brute de la vidéo, référencée par son identifiant
		Uri video = Uri.parse("android.resource://" + getPackageName()
				+ "/" + R.raw.video_background);
		videoBackground = (VideoView) findViewById(R.id.videoBackground);
		videoBackground.setVideoURI(video);

		videoBackground.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			// On boucle la vidéo
			public void onPrepared(MediaPlayer mp) {
				// Looping can only be set once the MediaPlayer is prepared.
				mp.setLooping(true);
			}

		});

		// VideoView holds the start request until preparation finishes.
		videoBackground.start();

	}

	/**
	 * arrête la vidéo
	 */
	public void stopVideo() {
		// Called before every navigation away from this screen.
		videoBackground.stopPlayback();
	}

	/*
	 * Implémentation de la méthode définie par l'interface
	 * HttpResponseInterface (processFinish)
	 */
	public void processFinish(String output, List<View> list) {
		try {

			// Le retour du serveur qu'on convertit en objet java
			JSONObject jObject = new JSONObject(output);

			// Par défaut, erreur interne
			Integer status = 900;
			String message = getResources().getString(R.string.error_internal);

			// Status defaults to 900 with the internal-error text, so a reply without "status"
			// always takes the error branches below. Any status above 0 is an error; 0 means
			// success.
			if (!jObject.isNull("status")) {
				status = Integer.parseInt(jObject.getString("status"));
				message = jObject.getString("message");
			}

			// Resultat de la création d'un compte ?
			if (!jObject.isNull("ws_url")
					&& jObject.getString("ws_url").equals("api/user/create")) {

				// For signup the progress dialog is closed before either branch. For login each
				// branch closes it itself.
				dialog.dismiss();

				if (status > 0) {

					// Box dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.error);

					// Capitalises only the first letter, so "USERNAME TAKEN" becomes "Username
					// taken".
					builder.setMessage(message.substring(0, 1).toUpperCase()
							+ message.substring(1).toLowerCase());

					// Bouton 'positif'
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});

					// On charge la boîte de dialogue créée
					AlertDialog dialog = builder.create();
					dialog.show();
				}

				// Sinon tout va bien
				else {

					// Model utilisateur
					fr.solberel.myprovence.model.User userTemp = new fr.solberel.myprovence.model.User();
					// After a signup the token is kept only in the application object. It is not
					// written to SharedPreferences the way it is after a login.
					userTemp.setToken(jObject.getString("token"));

					// On créé la session
					GlobalClass globalVariable = (GlobalClass) getApplicationContext();
					globalVariable.setUser(userTemp);

					// On arrête la vidéo
					stopVideo();

					// Message flash
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.register_succes),
							Toast.LENGTH_SHORT).show();

					// On redirige
					Intent videoActivity = new Intent(User.this,
							Video.class);
					startActivity(videoActivity);

					// On ferme l'activité
					finish();
				}

			}

			// Resultat de la connexion d'un compte ?
			if (!jObject.isNull("ws_url")
					&& jObject.getString("ws_url").equals("api/user/login")) {

				// Il y a une erreur
				if (status > 0) {
					dialog.dismiss();

					// Box dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.error);

					builder.setMessage(message.substring(0, 1).toUpperCase()
							+ message.substring(1).toLowerCase());

					// Bouton 'positif'
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});

					// On charge la boîte de dialogue créée
					AlertDialog dialog = builder.create();
					dialog.show();
				}

				// Connexion réussie
				else {

					// Model utilisateur
					fr.solberel.myprovence.model.User userTemp = new fr.solberel.myprovence.model.User();
					userTemp.setToken(jObject.getString("token"));

					// Préférence pour rester connecté (mémoire du téléphone)
					SharedPreferences userCredential = getSharedPreferences(
							"userCredential", MODE_PRIVATE);
					// commit writes synchronously, so the token is on disk under "userToken"
					// before the next activity starts.
					userCredential.edit()
							.putString("userToken", userTemp.getToken())
							.commit();

					// Model utilisateur
					GlobalClass globalVariable = (GlobalClass) getApplicationContext();
					globalVariable.setUser(userTemp);

					/*
					 * Lancement du service Location
					 */
					Intent i = new Intent(User.this,
							LocationServiceManager.class);
					// The location service starts only after a successful login.
					startService(i);

					dialog.dismiss();

					// On arrête la vidéo
					stopVideo();

					// Première connexion
					if (jObject.getBoolean("first_login")) {

						// On redirige vers la page de la vidéo
						Intent videoActivity = new Intent(User.this,
								Video.class);
						startActivity(videoActivity);
					}

					// Connexions suivantes
					else {

						// On redirige vers la page des bons plans
						Intent bonPlanActivity = new Intent(User.this,
								Deal.class);
						startActivity(bonPlanActivity);
					}

					// On ferme l'activité
					finish();
				}
			}

			// Réinitialisation de mot de passe
			if (!jObject.isNull("ws_url")
					&& jObject.getString("ws_url").equals("api/user/password")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						User.this);

				// Il y a une erreur
				if (status > 0) {
					// The result dialog is shown in both cases; only an error gets a title.
					builder.setTitle(R.string.error);

					// On prépare le message
					message = message.substring(0, 1).toUpperCase()
							+ message.substring(1).toLowerCase();
				}
				// Tout se passe bien
				else {
					message = getResources().getString(
							R.string.forgot_password_success);
				}

				// On ferme l'overlay de loading
				dialog.dismiss();

				builder.setMessage(message);

				// Bouton 'positif'
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

				// Création de la box
				AlertDialog dialog = builder.create();
				dialog.show();
			}

		} catch (JSONException e) {
			// Malformed replies are only logged.
			e.printStackTrace();
		}

	}
}
