/*
 * Runs the game's main menu screen. onCreate loads image assets, finds the views, sizes them from
 * a unit based on screen width, starts the app services, opens shared preferences and starts a
 * remote config fetch. A successful fetch writes its values into Constants and caches them as JSON
 * in prefs; a failed fetch restores them from that cache. Touches on the buttons go through
 * onTouch, which plays a bounce and forwards a release inside the view to onClick, where dialogs
 * or the map screen open and the choice is logged. perform refreshes the lives display; it is
 * registered with LifeManager in onResume and cleared in onPause. onStop starts a background time
 * request whose result is saved in prefs.
 */
package com.dralavia.crazymonsters.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import app.callback.Action;
import app.dialogs.FreeSpinDialog;
import app.dialogs.HelpDialog;
import app.dialogs.LivesDialog;
import app.dialogs.RateDialog;
import app.dialogs.SettingsDialogFragment;
import app.dialogs.SpinDialog;
import app.util.AdManager;
import app.util.AssetsReader;
import app.util.ConsentManager;
import com.game.app.util.Constants;
import app.util.EventLogger;
import app.util.LifeManager;
import app.util.LivesToast;
import app.util.ScreenUtils;
import app.util.SoundManager;
import app.util.Wallet;

import com.google.ads.consent.ConsentInformation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralavia.crazymonsters.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Action so that LifeManager can call perform whenever the lives state changes.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, Action {
	/**
	 * Static, so taps on the title add up across instances of this activity until the fifth tap
	 * resets the count.
	 */
	private static int tapCount;
	private Button livesButton, playButton, rateButton, settingsButton, helpButton;
	private Drawable backgroundDrawable, lifeDrawable, lifePlusDrawable, livesTimeBoardDrawable, spinnerDrawable,
			playDrawable, rateDrawable, settingsDrawable, helpDrawable;
	private ImageView titleImage;
	private TextView spinnerTimerText, livesTimerText;
	private RelativeLayout spinnerLayout;
	private SharedPreferences prefs;

	/**
	 * Reloaded from prefs in onResume with the same 10000 default that onStop writes back.
	 */
	private long spinTimeMillis = 10000L;

	private FirebaseRemoteConfig remoteConfig;

	/**
	 * Needs loadDrawables and the findViewById assignments in onCreate to run first, because it
	 * reads all of those fields.
	 */
	private void setupLayout() {
		findViewById(R.id.rootLayout).setBackground(backgroundDrawable);
		livesButton.setBackground(lifeDrawable);
		livesTimerText.setBackground(livesTimeBoardDrawable);
		spinnerLayout.setBackground(spinnerDrawable);
		playButton.setBackground(playDrawable);
		rateButton.setBackground(rateDrawable);
		settingsButton.setBackground(settingsDrawable);
		helpButton.setBackground(helpDrawable);

		WindowManager wm = getWindowManager();
		// Without a window manager the backgrounds are still applied, but the sizes stay as the
		// layout file sets them.
		if (wm == null) return;

		// Has to run before percentOfWidth, which depends on the screen metrics it records.
		ScreenUtils.init(wm);
		// Base unit for the sizes below. For example, if unit is 20 px the title is 730 x 284 and the
		// play button 200 x 200.
		int unit = ScreenUtils.percentOfWidth(2.427f);

		float livesButtonTextSize = ScreenUtils.getScaledTextSize(wm, 33);
		float respawnTimerTextSize = ScreenUtils.getScaledTextSize(wm, 18);

		// If there is no asset manager these stay null, and setTypeface(null) below leaves the
		// default typeface in place.
		Typeface gohanFont = null, typefaceDigital = null, groBoldFont = null;
		AssetManager assetManager = getAssets();
		if (assetManager != null) {
			gohanFont = Typeface.createFromAsset(assetManager, "fonts/Gohan.ttf");
			typefaceDigital = Typeface.createFromAsset(assetManager, "fonts/digital-7.ttf");
			groBoldFont = Typeface.createFromAsset(assetManager, "fonts/GRO_BOLD.ttf");
		}

		// Each cast must match the parent layout type in activity_main; a different parent would
		// throw ClassCastException here.
		RelativeLayout.LayoutParams titleImageParams = (RelativeLayout.LayoutParams) titleImage.getLayoutParams();
		LinearLayout.LayoutParams livesLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.livesLayout).getLayoutParams();
		RelativeLayout.LayoutParams livesTimerParams = (RelativeLayout.LayoutParams) livesTimerText.getLayoutParams();
		LinearLayout.LayoutParams spinnerLayoutParams = (LinearLayout.LayoutParams) spinnerLayout.getLayoutParams();
		RelativeLayout.LayoutParams livesButtonParams = (RelativeLayout.LayoutParams) livesButton.getLayoutParams();

		RelativeLayout.LayoutParams playButtonParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
		RelativeLayout.LayoutParams rateButtonParams = (RelativeLayout.LayoutParams) rateButton.getLayoutParams();
		RelativeLayout.LayoutParams settingsButtonParams = (RelativeLayout.LayoutParams) settingsButton.getLayoutParams();
		RelativeLayout.LayoutParams helpButtonParams = (RelativeLayout.LayoutParams) helpButton.getLayoutParams();

		titleImageParams.width = (int) (unit * 36.5);
		titleImageParams.height = (int) (unit * 14.2);

		livesLayoutParams.setMarginStart(unit);
		livesTimerParams.width = unit * 8;
		// With a unit of 20 px, the lives timer board is 160 x 52.
		livesTimerParams.height = (int) (unit * 2.6f);
		livesTimerText.setTypeface(gohanFont);
		livesTimerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, respawnTimerTextSize);

		spinnerLayoutParams.height = unit * 8;
		spinnerLayoutParams.width = unit * 8;
		spinnerLayoutParams.rightMargin = unit;
		// With a unit of 20 px, the timer text is padded 32 px from the left and 8 px from the
		// bottom, placing it on the spinner image.
		spinnerTimerText.setPadding((int) (1.6f * unit), 0, 0, (int) (0.4f * unit));
		spinnerTimerText.setTypeface(typefaceDigital);
		spinnerTimerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, respawnTimerTextSize);

		livesButtonParams.width = unit * 8;
		// With a unit of 20 px, the lives button is 160 x 110 and its count is pushed down 16 px.
		livesButtonParams.height = (int) (5.5f * unit);
		livesButton.setPadding(0, (int) (unit * 0.8f), 0, 0);
		livesButton.setTypeface(groBoldFont);
		livesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, livesButtonTextSize);

		playButtonParams.height = unit * 10;
		playButtonParams.width = unit * 10;
		playButtonParams.topMargin = unit;

		rateButtonParams.height = unit * 7;
		rateButtonParams.width = unit * 7;
		settingsButtonParams.height = unit * 7;
		settingsButtonParams.width = unit * 7;
		// The help button takes the rate button's height for both sides, so it stays square and
		// follows any change to the rate size.
		helpButtonParams.height = rateButtonParams.height;
		helpButtonParams.width = rateButtonParams.height;
	}

	/**
	 * Runs only after a successful fetch and activation. It copies four remote values into
	 * Constants, narrowing three of them to int, and caches the results so that loadDefaultValues
	 * can restore them after a later failed fetch.
	 */
	private void applyRemoteConfig() {
		Gson jsonCodec = new Gson();
		String json;

		System.out.println("REMOTE_CONFIG__ changeValues() ");

		Constants.BIG_AD_SHOW_FREQUENCY_TIME = remoteConfig.getLong("monsters_ad_interval");
		Constants.rateLevelNumber = (int) remoteConfig.getLong("monsters_rate_start_level");
		Constants.increaseFrequencyLevelNumber = (int) remoteConfig.getLong("monsters_rate_interval_levels");
		Constants.FIRST_TIME_SHOW_AD_LEVEL_NUMBER = (int) remoteConfig.getLong("monsters_ad_start_level");

		System.out.println("REMOTE_CONFIG__ BIG_AD_SHOW_FREQUENCY_TIME =  " + Constants.BIG_AD_SHOW_FREQUENCY_TIME);
		System.out.println("REMOTE_CONFIG__ FIRST_TIME_SHOW_AD_LEVEL_NUMBER =  " + Constants.FIRST_TIME_SHOW_AD_LEVEL_NUMBER);

		// Fall back to built-in defaults where the remote value is missing
		if (Constants.BIG_AD_SHOW_FREQUENCY_TIME == 0) Constants.BIG_AD_SHOW_FREQUENCY_TIME = 180000L;
		// A level of 0 is treated as missing too, so a remote value of 0 can never take effect.
		if (Constants.FIRST_TIME_SHOW_AD_LEVEL_NUMBER == 0) Constants.FIRST_TIME_SHOW_AD_LEVEL_NUMBER = 6;
		if (Constants.rateLevelNumber == 0) Constants.rateLevelNumber = 15;
		if (Constants.increaseFrequencyLevelNumber == 0) Constants.increaseFrequencyLevelNumber = 15;

		HashMap<String, Object> remoteConfigMap = new HashMap<>();
		remoteConfigMap.put("monsters_ad_interval", Constants.BIG_AD_SHOW_FREQUENCY_TIME);
		remoteConfigMap.put("monsters_rate_start_level", Constants.rateLevelNumber);
		remoteConfigMap.put("monsters_rate_interval_levels", Constants.increaseFrequencyLevelNumber);
		remoteConfigMap.put("monsters_ad_start_level", Constants.FIRST_TIME_SHOW_AD_LEVEL_NUMBER);
		// Gson writes every value as a JSON number, which is why loadDefaultValues has to read
		// each one back as a Double.
		json = jsonCodec.toJson(remoteConfigMap);
		prefs.edit().putString("com.dralavia.crazymonsters.DEFAULT_VALUES_PREFERENCES", json).apply();
	}

	/**
	 * Must run before setupLayout and perform, which read these fields; lifePlusDrawable is used
	 * only by perform.
	 */
	private void loadDrawables() {
		backgroundDrawable = AssetsReader.loadDrawable(this, "graphics/activities/background.png");
		lifeDrawable = AssetsReader.loadDrawable(this, "graphics/activities/life.png");
		lifePlusDrawable = AssetsReader.loadDrawable(this, "graphics/activities/life_plus.png");
		livesTimeBoardDrawable = AssetsReader.loadDrawable(this, "graphics/activities/lives_time_board.png");
		spinnerDrawable = AssetsReader.loadDrawable(this, "graphics/activities/main/spinner.png");
		playDrawable = AssetsReader.loadDrawable(this, "graphics/activities/main/play_button.png");
		rateDrawable = AssetsReader.loadDrawable(this, "graphics/activities/main/rate.png");
		settingsDrawable = AssetsReader.loadDrawable(this, "graphics/activities/main/settings.png");
		helpDrawable = AssetsReader.loadDrawable(this, "graphics/activities/main/help.png");
	}

	/**
	 * Only the day of the year is compared. For example, at level 17 with a stored day of 45 and
	 * today being day 46, the spin flag is set, 46 is stored and the dialog opens; a second
	 * onStart on day 46 shows nothing.
	 */
	private void checkFreeSpin() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		int levelNumber = prefs.getInt("com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS", 1);
		int previousDay = prefs.getInt("com.dralavia.crazymonsters.utils.Constants.FREE_SPIN_LAST_DAY_PREF_KEY", 0);

		if (levelNumber > 16 && previousDay != today) {

			// Saving the day before showing the dialog means that the next onStart on the same day
			// skips it, even if the dialog is never used.
			prefs.edit().putBoolean("com.dralavia.crazymonsters.SPIN_PREF_KEY", true)
					.putInt("com.dralavia.crazymonsters.utils.Constants.FREE_SPIN_LAST_DAY_PREF_KEY", today).apply();

			FreeSpinDialog freeSpinDialog = new FreeSpinDialog();
			freeSpinDialog.show(getFragmentManager(), "FreeSpinDialog");
		}
	}

	/**
	 * An inner class, so it holds this activity and can use prefs. doInBackground runs on a worker
	 * thread, and onPostExecute then runs on the UI thread, reading the millis that the worker
	 * left.
	 */
	@SuppressLint("StaticFieldLeak")
	private class TimeSyncTask extends AsyncTask<Void, Void, Void> {
		private long millis;
		private boolean saveToPrefs;

		/**
		 * When true, a valid server time is written to prefs under TIME_PREF_KEY.
		 */
		TimeSyncTask(boolean saveToPrefs) {
			this.saveToPrefs = saveToPrefs;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			Log.i("CALENDAR DEVICE", "" + Calendar.getInstance().getTime().getTime());

			Log.i("CALENDAR REAL", "" + millis);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(millis);

			// These fields are only logged; none of them is stored.
			int mYear = calendar.get(Calendar.YEAR);
			int mMonth = calendar.get(Calendar.MONTH);
			int mDay = calendar.get(Calendar.DAY_OF_MONTH);

			System.out.println("mDay = " + mDay);
			System.out.println("mMonth = " + mMonth);
			System.out.println("mYear = " + mYear);

			// A failed request leaves millis at 0, and the time saved last stays.
			if (saveToPrefs && millis != 0) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("com.dralavia.crazymonsters.TIME_PREF_KEY", millis);
				editor.apply();
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			HttpURLConnection httpURLConnection;
			OutputStream os = null;
			BufferedReader in = null;

			try {
				URL url = new URL("http://www.studio.example/php/time.php");
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestMethod("GET");
				// Connecting is limited to one second. No read timeout is set, so a slow reply can
				// keep the worker busy.
				httpURLConnection.setConnectTimeout(1000);

				JSONObject jsonGet = new JSONObject();

				// The request body is an empty JSON object, "{}".
				byte[] input = jsonGet.toString().getBytes(StandardCharsets.UTF_8);
				os = httpURLConnection.getOutputStream();
				os.write(input);

				InputStream in1 = httpURLConnection.getInputStream();
				in = new BufferedReader(new InputStreamReader(in1));
				// Only the first line of the reply is parsed. It must be a JSON object with a
				// numeric "time" field, or the catch below leaves millis at 0.
				JSONObject jObject = new JSONObject(in.readLine());
				System.out.println("JSON__ = " + jObject.toString());

				millis = jObject.getLong("time");
				Log.d("TIME_LOCAL", "from server: " + millis);
			} catch (Exception exception) {
				System.out.println("exception = " + exception);
				exception.printStackTrace();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					if (in != null) in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only logs. No local time is used instead of the server time.
				if (millis == 0) {
					Log.d("TIME_LOCAL", "local: " + millis);
				}
			}

			return null;
		}
	}

	/**
	 * Restores the values that applyRemoteConfig cached. With no cached JSON, Constants keep
	 * whatever values they already hold; each key is restored only if present.
	 */
	private void loadDefaultValues() {
		Gson jsonCodec = new Gson();
		System.out.println("REMOTE_CONFIG__ readDefaultValues() ");

		if (prefs.contains("com.dralavia.crazymonsters.DEFAULT_VALUES_PREFERENCES")) {
			Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
			// Gson maps JSON numbers to Double when the target type is Object, so the casts below
			// rely on that.
			Map mapValuesFromPrefs = jsonCodec.fromJson(prefs.getString("com.dralavia.crazymonsters.DEFAULT_VALUES_PREFERENCES", ""), mapType);

			if (mapValuesFromPrefs.get("monsters_ad_interval") != null) {
				Constants.BIG_AD_SHOW_FREQUENCY_TIME = ((Double) mapValuesFromPrefs.get("monsters_ad_interval")).longValue();
			}
			if (mapValuesFromPrefs.get("monsters_ad_start_level") != null) {
				Constants.FIRST_TIME_SHOW_AD_LEVEL_NUMBER = ((Double) mapValuesFromPrefs.get("monsters_ad_start_level")).intValue();
			}
			if (mapValuesFromPrefs.get("monsters_rate_start_level") != null) {
				Constants.rateLevelNumber = ((Double) mapValuesFromPrefs.get("monsters_rate_start_level")).intValue();
			}
			if (mapValuesFromPrefs.get("monsters_rate_interval_levels") != null) {
				Constants.increaseFrequencyLevelNumber = ((Double) mapValuesFromPrefs.get("monsters_rate_interval_levels")).intValue();
			}
		}
	}

	/**
	 * Clearing first restarts the rotation from the start on each onStart instead of leaving an
	 * older animation running.
	 */
	private void startSpinnerAnimation() {
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely);
		spinnerLayout.clearAnimation();
		spinnerLayout.startAnimation(rotate);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		System.out.println("_LiveCycle_ MainActivity onCreate");

		loadDrawables();

		titleImage = findViewById(R.id.titleImageView);
		spinnerTimerText = findViewById(R.id.spinnerTimerTextView);
		livesTimerText = findViewById(R.id.livesTimerTextView);
		spinnerLayout = findViewById(R.id.spinnerLayout);
		livesButton = findViewById(R.id.livesButton);

		playButton = findViewById(R.id.playButton);
		rateButton = findViewById(R.id.rateButton);
		settingsButton = findViewById(R.id.settingsButton);

		helpButton = findViewById(R.id.helpButton);

		findViewById(R.id.titleTextView).setOnClickListener(this);
		livesButton.setOnTouchListener(this);
		playButton.setOnTouchListener(this);
		rateButton.setOnTouchListener(this);
		settingsButton.setOnTouchListener(this);
		helpButton.setOnTouchListener(this);

		// Runs after every view field above has been assigned.
		setupLayout();

		SoundManager.init(this);
		SoundManager.playRandomMusic(this, false);
		Wallet.init2(this);
		new ConsentManager(this).init();
		EventLogger.init(this);

		// Assigned only here. onStart, onResume and the remote config callbacks all read prefs,
		// and they all run after onCreate.
		prefs = getSharedPreferences("com.dralavia.crazymonsters.utils.SHARED_PREF_NAME", Context.MODE_PRIVATE);
		Constants.lastLifeLostTime = System.currentTimeMillis();

		// Ads stay on unless the stored remove-ads flag is true.
		Constants.adsEnabled = !prefs.getBoolean("com.dralavia.crazymonsters.NEED_TO_REMOVE_ADS", false);

		ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
		// The result of this call is discarded.
		consentInformation.isRequestLocationInEeaOrUnknown();

		try {
			remoteConfig = FirebaseRemoteConfig.getInstance();
			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
			remoteConfig.setConfigSettings(configSettings);
			remoteConfig.setDefaults(R.xml.remote_config_defaults);
			
			System.out.println("REMOTE_CONFIG__ = " + remoteConfig.toString());

			// A cache expiration of 0 asks for fresh values on every launch. The listener is bound
			// to this activity, so it is dropped once the activity stops.
			remoteConfig.fetch(0).addOnCompleteListener(this, task -> {
				System.out.println("REMOTE_CONFIG__ taskStatus = " + task.isSuccessful());
				if (task.isSuccessful()) {
					remoteConfig.activateFetched();
					applyRemoteConfig();
				} else {
					loadDefaultValues();
				}
			});
		} catch (IllegalStateException e) {
			loadDefaultValues();
		}
	}

	/**
	 * Saves nothing, not even view state, because super is not called.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("_LiveCycle_ MainActivity onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("_LiveCycle_ MainActivity onPause");
		// Clearing the listeners stops perform from being called while the screen is not in front;
		// onResume registers it again.
		spinnerLayout.setVisibility(View.GONE);
		LifeManager.clearListeners();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("_LiveCycle_ MainActivity onResume");

		// The spinner appears only after level 16, the same threshold that checkFreeSpin uses.
		if (prefs.getInt("com.dralavia.crazymonsters.utils.Constants.LAST_OPENED_LEVEL_NUMBER_PREFS", 1) > 16) {
			spinnerLayout.setVisibility(View.VISIBLE);

			spinTimeMillis = prefs.getLong("com.dralavia.crazymonsters.SPIN_TIME_PREF_KEY", 10000L);
			spinnerTimerText.setVisibility(View.GONE);
			// The click listener is attached only when the spinner is shown.
			spinnerLayout.setOnClickListener(this);
		} else {
			spinnerLayout.setVisibility(View.GONE);
		}

		LifeManager.init(this);
		LifeManager.addListener(this);
		SoundManager.playMusic();
		// Refreshes the lives display at once instead of waiting for the next LifeManager event.
		this.perform();
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("_LiveCycle_ MainActivity onStart");

		((AnimationDrawable) titleImage.getBackground()).start();
		startSpinnerAnimation();
		checkFreeSpin();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("_LiveCycle_ MainActivity onStop");
		((AnimationDrawable) titleImage.getBackground()).stop();

		// A new time request starts on every stop, and its result overwrites TIME_PREF_KEY if it
		// succeeds.
		new TimeSyncTask(true).execute();

		SharedPreferences.Editor editor = prefs.edit();
		// Resets the stored spin time, so onResume always reads 10000 after the app has been
		// stopped.
		editor.putLong("com.dralavia.crazymonsters.SPIN_TIME_PREF_KEY", 10000L);
		editor.apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.performClick();
		// Compares the exact class, so only plain Button instances bounce; the spinner layout and
		// any Button subclass do not.
		boolean isButton = v.getClass() == Button.class;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isButton) {
					v.startAnimation(AdManager.createBounceAnimation(this));
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isButton) {
					v.startAnimation(AdManager.createBounceBackAnimation(this));
				}

				Rect rect = new Rect();
				// Gives the view's bounds in its own coordinates, which match the view-relative
				// event.getX and getY. A finger dragged off the button before release therefore
				// does not trigger onClick.
				v.getFocusedRect(rect);
				if (rect.contains((int) event.getX(), (int) event.getY())) {
					this.onClick(v);
				}
				break;
		}
		// Consuming every event keeps the view's default click handling from running, so these
		// buttons reach onClick only through this method.
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle args;
		// Stays empty for lives, title and help, so those choices are logged with an empty content
		// type.
		String contentType = "";
		switch (v.getId()) {
			case R.id.livesButton:
				// Five is treated as full lives here and in perform; when full, a toast is shown
				// instead of the dialog.
				if (LifeManager.getLives() == 5) {
					LivesToast.show(this, true);
				} else {
					LivesDialog fragment = new LivesDialog();
					fragment.show(getFragmentManager(), "LivesDialog");
					System.out.println("LIVES__ pressed");
				}
				break;
			case R.id.titleTextView:
				if (++tapCount >= 5) {
					tapCount = 0;
					Toast.makeText(this, R.string.copyright_text, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.spinnerLayout:
				contentType = "spin";

				SpinDialog spinDialog = new SpinDialog();
				spinDialog.show(getFragmentManager(), "SpinDialog");
				// The spinner stays hidden until showSpinner or the next onResume makes it visible
				// again.
				spinnerLayout.setVisibility(View.GONE);
				break;
			case R.id.playButton:
				contentType = "play";

				// MODE and DIFFICULTY are passed to MapActivity as extras.
				intent = new Intent(this, MapActivity.class);
				args = new Bundle();
				args.putInt("MODE", 1);
				args.putInt("DIFFICULTY", 2);
				intent.putExtras(args);
				startActivity(intent);
				break;
			case R.id.rateButton:
				contentType = "rate";

				RateDialog rateDialog = new RateDialog();
				rateDialog.show(getFragmentManager(), "RateDialog");
				break;
			case R.id.settingsButton:
				contentType = "settings";

				SettingsDialogFragment settingsDialog = new SettingsDialogFragment();
				settingsDialog.show(getFragmentManager(), "SettingsDialog");
				break;
			case R.id.helpButton:
				HelpDialog helpDialog = new HelpDialog();
				helpDialog.show(getFragmentManager(), "helpDialog");
				break;
		}

		EventLogger.logSelectContent(contentType);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("_LiveCycle_ MainActivity onBackPressed");
	}

	@Override
	public void perform() {
		// LifeManager may call this from another thread, so the call is posted again to the UI
		// thread before any view is touched.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(this::perform);
		} else {
			int lives = LifeManager.getLives();
			// At zero lives the button shows the plus image instead of the normal life image.
			livesButton.setBackground(lives == 0 ? lifePlusDrawable : lifeDrawable);
			livesButton.setText(String.valueOf(LifeManager.getLives()));

			// For example, 125 seconds left gives 2 and 5, shown as "02:05"; Locale.US keeps the
			// digits Western.
			int secs = LifeManager.getRemainingSeconds();
			int livesMinutes = secs / 60;
			int livesSeconds = secs % 60;
			if (lives == 5) {
				livesTimerText.setText(getString(R.string.life_dialog_full_lives_text));
			} else {
				livesTimerText.setText(String.format(Locale.US, "%02d:%02d", livesMinutes, livesSeconds));
			}
		}
	}

	/**
	 * Shows the spinner without checking the level threshold that onResume applies.
	 */
	public void showSpinner() {
		spinnerLayout.setVisibility(View.VISIBLE);
	}
}
