/*
 * Runs a coupon application on a J2ME phone as a state machine. startApp loads the settings and
 * stored data once behind a splash screen, then sends a blank command into commandAction, which
 * handles each command according to the current state field. Each show method sets a state and
 * pushes a screen onto the shared MainCanvas. Each send method sets a state, starts a ServerClient
 * request and shows a progress screen, and the reply is handled when an okCommand arrives under
 * that same state. A first run goes from location to phone number, registration and data download,
 * then to the product list; fatal errors end in an alert whose confirmation exits.
 */
package com.quatetec.midlet;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.LocaleStrings;
import unnamed.OptionListScreen;
import unnamed.CouponDatabase;
import unnamed.MainCanvas;
import unnamed.InfoScreen;
import unnamed.Settings;
import unnamed.ItemListScreen;
import unnamed.CouponMenuScreen;
import unnamed.PostcodeScreen;
import unnamed.MessageScreen;
import unnamed.Offer;
import unnamed.ImageEntry;
import unnamed.SendScreen;
import unnamed.TextUtil;
import unnamed.Icons;
import unnamed.StoreListScreen;
import unnamed.SingleChoiceScreen;
import unnamed.MobileNumberScreen;
import unnamed.ServerClient;
import unnamed.Shop;
import unnamed.MainMenuScreen;
import unnamed.LoadingScreen;
import unnamed.CouponScreen;
import unnamed.StepScreen;
import unnamed.BaseScreen;
import unnamed.DetailScreen;
import unnamed.LabeledItem;
import unnamed.SplashScreen;
import unnamed.Commands;
import unnamed.DataException;

/**
 * The main J2ME MIDlet class.
 */
public class MainMidlet extends MIDlet implements CommandListener {
	/*---------------------------------------------------------------------------
	 | Constants
	 |--------------------------------------------------------------------------*/
	/* Application states */
    private static final int STATE_NONE = -1;
	/**
	 * Each constant names the screen or pending request that commandAction dispatches on; the
	 * values only need to be distinct.
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_NUMBER = 1;

	private static final int STATE_PRODUCT_LIST = 2;
	private static final int STATE_CATEGORY_SELECT = 3;
	private static final int STATE_SETTINGS_MENU = 4;

	private static final int STATE_UPDATE_CONFIRM = 5;

	private static final int STATE_SPECIALS = 7;
	private static final int STATE_SEARCH_ITEM_CATEGORY_RESULTS = 8;

	private static final int STATE_OFFER_INQUIRY = 9;
	private static final int STATE_ITEM_INQUIRY = 10;
	
	private static final int STATE_CHOICE_SCREEN = 12;
	
	private static final int STATE_USED_IN_SHOP = 13;
	private static final int STATE_USED_BY_PHONE = 14;

	private static final int STATE_CALL_STORE = 15;
	private static final int STATE_LANGUAGE = 16;
	private static final int STATE_MENU_VIEW = 17;
	private static final int STATE_CONFIRMATION_CHOICE = 18;
	private static final int STATE_LOCATION = 19;
	private static final int STATE_APP_UPDATE_CONFIRM = 20;
	private static final int STATE_SMS_ALERT_CHOICE = 21;
	private static final int STATE_STORE_DETAIL = 22;
	private static final int STATE_CONNECTION = 23;

	private static final int STATE_STORE_LOCATIONS = 26;
	private static final int STATE_INITIAL_LOCATION = 27;

	private static final int STATE_CONFIRM_APP_EXIT = 28;

	private static final int STATE_INFO_ALERT = 30;

    /**
     * The values 100 to 111 are set just before a request goes out through serverConnection, and
     * commandAction handles that request's okCommand reply under the same state.
     */
    private static final int STATE_REGISTER_USER = 100;
    private static final int STATE_DOWNLOAD = 101;
	private static final int STATE_CHECK_UPDATE = 103;
	private static final int STATE_TELL_FRIEND = 104;

	private static final int STATE_NOTIFY_ALERT = 106;
	private static final int STATE_NOTIFY_ZIP = 107;
	private static final int STATE_NOTIFY_MENU_VIEW = 108;
	private static final int STATE_NOTIFY_LANGUAGE = 109;
	private static final int STATE_UPDATE_USED_COUPONS = 110;
	private static final int STATE_RECORD_COUPON_USE = 111;

	/**
	 * Share flow: the selection screen picks sendMethod, then the send form collects the sender
	 * and friend details.
	 */
	private static final int STATE_SHARE_SELECTION = 201;
	private static final int STATE_SEND_FORM = 202;

	/**
	 * A server error exits only on yesCommand, while STATE_APP_ALERT_ERROR exits on any command.
	 */
	private static final int STATE_SERVER_ERROR = 300;
	private static final int STATE_APP_ALERT_ERROR = 301;
	
	/*---------------------------------------------------------------------------
	 | Static variables
	 |--------------------------------------------------------------------------*/
	/** Contains localized strings */
	private static LocaleStrings localeStrings;
	
	/*---------------------------------------------------------------------------
	 | Non-static variables
	 |--------------------------------------------------------------------------*/
	private int state = STATE_NONE; // the current state of the application
	/**
	 * Holds the state that was active before the last setState. showUpdatePrompt picks its NO or
	 * LATER label from it, the location form's back command returns by it, and declining the exit
	 * confirmation restores it.
	 */
	private int previousState = STATE_NONE;
	
	private Display display; // the application display
	private Settings settings; // application settings
	private CouponDatabase appData; // application data

	private final MainCanvas navigator = new MainCanvas(); // manages all different forms that make up the application
	private ServerClient serverConnection; // used to retrieve and send data to then server
	private SplashScreen loadingScreen; // displayed when application is loading data
	
	/**
	 * Set to 1 or 2 by the share selection and passed to sendToFriend. A value of 2 also picks the
	 * STR_54 message when the send form fails isValid; any other value picks STR_55.
	 */
	private int sendMethod;
	/**
	 * Coupon chosen in a result list; the use, choice and store-call flows read it and decrement
	 * its count.
	 */
	private Offer selectedEntry;
	private ImageEntry selectedAdvertiser; // the selected advertiser
	private LabeledItem selectedCategory; // the selected category
	/**
	 * Assigned only in showExitConfirm, so it is meaningful only while the exit confirmation is
	 * showing.
	 */
	private BaseScreen previousScreen; // keep track of the previous screen in case user says canceling an alert
	/**
	 * Copied from the coupon view's choice when the use starts. A value of 1 leads to the in-shop
	 * step screen; any other value leads to the by-phone screen and then to the store call list.
	 */
	private int useMethod;

	private CouponMenuScreen settingsMenu; // the settings menu
	private CouponMenuScreen categoryForm; // used for category items
	private MainMenuScreen productList; // used for displaying a list of categories or advertisers
	private StoreListScreen storeLocations;
	/**
	 * resultForm, categoryForm and storeLocations are kept between visits so back commands can
	 * push them again without rebuilding. Each must have been built once by a call with its create
	 * flag set.
	 */
	private ItemListScreen resultForm;
	private OptionListScreen choiceForm;
	private CouponScreen itemView;
	/**
	 * Download link kept from a status-201 data reply or a non-empty update check reply, and
	 * opened by platformRequest when the info alert is confirmed.
	 */
	private String url;

	/**
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp() throws MIDletStateChangeException {
		try {
			// The null display check makes the setup run only on the first startApp; later calls,
			// such as a resume after pauseApp, skip straight to the log line.
			if(display == null) {
				// One-time initialization //
				// 1. Initialize the icons
				Icons.getInstance();

				// 2. Load application settings from persistent storage
				settings = new Settings();
				// loadSettings returns null on success. On failure it has already reset the
				// settings to defaults and returns the exception text.
				String loadError = loadSettings();
				if(loadError != null) {
					// The settings failed to load, so the DEFAULT locale is used. localeStrings
					// must be set before showAlert, whose OK label comes from getString.
					localeStrings = LocaleStrings.forLocale("DEFAULT");
					display = Display.getDisplay(this);
					display.setCurrent(navigator);
					
					// Errors while loading settings
					showAlert(STATE_APP_ALERT_ERROR, "Unexpected error has occured while loading settings! Exception='" + loadError + "'");
					// The alert state makes the next command exit, so setup stops here with
					// display set, and later startApp calls do nothing.
					return;
				}
				localeStrings = LocaleStrings.forLocale(settings.language);

				// 3. Display the standard information to the user by starting the SplashScreen activity
				display = Display.getDisplay(this);
				// showLoading creates loadingScreen, which must exist before the advance calls
				// below; each finished setup step advances it once, four times in all.
				showLoading(); // starts the SplashScreen activity
				display.setCurrent(navigator);

				// 4. Load application data from persistent storage
				appData = new CouponDatabase();
				loadingScreen.advance();

				// 5. Load & Organize initial activity fields
				appData.removeExpiredCoupons();
				loadingScreen.advance();

				// loadData returns null or the exception text; on failure appData has already been
				// reset.
				String dataError = loadData();
				if(dataError != null) {
					// Errors while loading data
					showAlert(STATE_APP_ALERT_ERROR, "Unexpected error has occured while loading data! Exception='" + dataError + "'");
					return;
				}
				loadingScreen.advance();
				
				// 6. Initialize the ServerClient activity
				serverConnection = new ServerClient(this);
				loadingScreen.advance();
				
				// 7. Continue with the initial blank command
				commandAction(Commands.blankCommand, navigator.currentScreen);
			}
		} catch(Exception e) {
			// Any exception during setup, including one from showLoading, ends in the exit alert.
			System.err.println("***Exception has happened while midlet execution: " + e.toString());
			e.printStackTrace();
			
			// Unexpected errors while loading the application
			showAlert(STATE_APP_ALERT_ERROR, "Unexpected error has occured while application loading! Exception='" + e.toString() + "'");
		}
		System.out.println("Application has been started.");
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public void pauseApp() {
	}

	/**
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// notifyDestroyed ends the MIDlet whatever the unconditional flag says; exitApp calls this
		// with true.
		notifyDestroyed();
	}
	
	/**
	 * The state field is changed only here, so previousState always holds the state just left,
	 * even when newState equals the current state.
	 */
	private void setState(int newState) {
		previousState = state;
		state = newState;
		System.out.println("current state: " + state);
	}

	private void showLoading() throws IOException {
		setState(STATE_LOADING);
		loadingScreen = new SplashScreen(this, navigator);
		pushScreen(loadingScreen);
	}

	private void showLocationForm(int state) {
		setState(state);
		// The state parameter shadows the field. The first-run form offers QUIT and the other
		// entry points offer BACK; both prefill the saved postcode and city.
		String backCommand = (state == STATE_INITIAL_LOCATION) ? "QUIT" : "BACK";
		PostcodeScreen locationForm = new PostcodeScreen(this, navigator, getString("OK"), getString(backCommand), settings.postcode, settings.city);
		pushScreen(locationForm);
	}

	private void showNumberForm() throws IOException {
		setState(STATE_NUMBER);
		MobileNumberScreen numberForm = new MobileNumberScreen(this, navigator, getString("OK"), getString("QUIT"));
		pushScreen(numberForm);
	}

	private void loadProductList() {
		// A menuView of 1 builds the advertiser view (mode 1) and any other value builds the
		// category view (mode 0). This is called again after coupon removal, a download, or a
		// language or view change, so the cached list is replaced.
		boolean advertiserView = settings.menuView == 1;
		productList = new MainMenuScreen(this, navigator, advertiserView ? 1 : 0, appData, TextUtil.forLanguage(settings.language));
	}

	private void showProductList() throws IOException {
		setState(STATE_PRODUCT_LIST);
		// The product list is built lazily on first display and otherwise reused until
		// loadProductList replaces it.
		if (productList == null)
			loadProductList();
		
		pushScreen(productList);
	}

	private void showCategoryForm(boolean createLastCategoryForm) {
		setState(STATE_CATEGORY_SELECT);
		// With false, the category form from the last selection is pushed again without
		// rebuilding, so it must already exist.
		if (createLastCategoryForm)
			categoryForm = new CouponMenuScreen(this, navigator, 2, appData, selectedCategory);

		pushScreen(categoryForm);
	}

	private void showSettingsMenu() {
		setState(STATE_SETTINGS_MENU);
		// The settings menu is built once and reused; createSettingsMenu replaces it after a
		// language change.
		if(settingsMenu == null)
			settingsMenu = new CouponMenuScreen(this, navigator, 3, appData, null);		

		pushScreen(settingsMenu);
	}

	private void createSettingsMenu() {
		// Used after a language change so the settings menu is rebuilt instead of reused.
		settingsMenu = new CouponMenuScreen(this, navigator, 3, appData, null);
	}

	private void showUpdatePrompt() {
		setState(STATE_UPDATE_CONFIRM);
		// Because setState ran first, previousState is the caller's state: from the product list
		// the decline label is NO, and from startup it is LATER. Either decline shows the product
		// list.
		pushScreen(new InfoScreen(this, navigator, getString("STR_30"), getString("YES"), getString(previousState == STATE_PRODUCT_LIST ? "NO" : "LATER")));
	}

	private void showResultForm(int state, int filterValue, boolean createForm) {
		setState(state);
		// filterValue is used only when createForm is true: 0 for specials, 1 for an advertiser
		// picked from the main list, 2 for one picked inside a category. Callers pass -1 with
		// false to reuse the last list.
		if (createForm)
			resultForm = new ItemListScreen(this, navigator, filterValue, appData, selectedAdvertiser, selectedCategory, TextUtil.forLanguage(settings.language));

		pushScreen(resultForm);
	}

	private void showItemView(int state, Offer selectedItem, ImageEntry selectedAdvertiser) throws IOException {
		setState(state);
		// A new coupon view is built on each visit; its choice field later becomes useMethod.
		itemView = new CouponScreen(this, navigator, selectedItem, TextUtil.forLanguage(settings.language));
		pushScreen(itemView);
	}

	private void showChoiceForm() {
		setState(STATE_CHOICE_SCREEN);
		// STATE_CHOICE_SCREEN handles the options by index: 0 records the use, 1 returns to the
		// product list, 2 turns confirmUse off and then records the use. The title starts with the
		// coupon's remaining count.
		choiceForm = new OptionListScreen(this, navigator, 
			selectedEntry.count + " " + getString("STR_2"), 
			new String[] {
				getString("YES"), getString("NO"),
				getString("STR_51")
			}, -1, getString("OK"), null);
		pushScreen(choiceForm);
	}

	private void showEntryForm(int state) {
		setState(state);
		pushScreen(new StepScreen(this, navigator, useMethod, selectedEntry, TextUtil.forLanguage(settings.language)));
	}

	private void showStoresToCall() {
		setState(STATE_CALL_STORE);
		// Mode 1 lists stores for calling; showStoreLocations uses mode 2 of the same screen
		// class.
		pushScreen(new StoreListScreen(this, navigator, 1, selectedEntry, selectedAdvertiser, appData));
	}

	private void showLanguageChoice() {
		setState(STATE_LANGUAGE);
		// Only NL maps to index 1. Any other language, EN included, preselects index 0, matching
		// the EN/NL mapping in STATE_LANGUAGE.
		int selectedItem = settings.language.equals("NL") ? 1 : 0;
		pushScreen(new SingleChoiceScreen(this, navigator, getString("STR_24"), new String[] {
			getString("ENGLISH"), getString("DUTCH")
		}, selectedItem));
	}

	private void showConnectionChoice() {
		setState(STATE_CONNECTION);
		// A connectionMode of 1 is shown as index 0 and anything else as index 1; STATE_CONNECTION
		// maps index 0 back to 1 and index 1 to 2.
		int selectedItem = (settings.connectionMode == 1) ? 0 : 1;
		pushScreen(new SingleChoiceScreen(this, navigator, getString("STR_60"), new String[] {
			getString("STR_61"), getString("STR_62")
		}, selectedItem));
	}

	private void showMenuViewChoice() {
		setState(STATE_MENU_VIEW);
		// A menuView of 0 preselects the first entry and anything else the second, mirroring the
		// 0/1 mapping in STATE_MENU_VIEW.
		int selectedItem = (settings.menuView == 0) ? 0 : 1;
		pushScreen(new SingleChoiceScreen(this, navigator, getString("STR_27"), new String[] {
			getString("STR_28"), getString("STR_29")
		}, selectedItem));
	}

	private void showConfirmationChoice() {
		setState(STATE_CONFIRMATION_CHOICE);
		// Index 0 stands for confirmUse on and index 1 for off, both when preselecting here and
		// when reading the choice back.
		pushScreen(new SingleChoiceScreen(this, navigator, getString("STR_31"), new String[] {
			getString("STR_49"), getString("STR_50")
		}, settings.confirmUse ? 0 : 1));
	}

	private void showAppUpdatePrompt() {
		setState(STATE_APP_UPDATE_CONFIRM);
		pushScreen(new InfoScreen(this, navigator, getString("STR_26"), getString("YES"), getString("NO")));
	}

	private void showSmsAlertChoice() {
		setState(STATE_SMS_ALERT_CHOICE);
		// Index 0 stands for SMS alerts on and index 1 for off, matching STATE_SMS_ALERT_CHOICE.
		pushScreen(new SingleChoiceScreen(this, navigator, getString("STR_25"), new String[] {
			getString("YES"), getString("NO")
		}, settings.smsAlerts ? 0 : 1));
	}

	private void showSendForm(int method) {
		setState(STATE_SEND_FORM);
		// The form is prefilled with the user's saved phone number.
		SendScreen sendForm = new SendScreen(this, navigator, method);
		sendForm.setNumber(settings.phone);
		pushScreen(sendForm);
	}
	
	private void showMessage(String message) {
		// There is no state change: the message screen is given the current screen to return to,
		// so the state that asked for the message keeps handling commands.
		pushScreen(new MessageScreen(navigator, message, navigator.currentScreen));
	}

	private void showInfoAlert() {
		setState(STATE_INFO_ALERT);
		// Entered after a status-201 download reply or a non-empty update URL; confirming opens
		// url and exits.
		pushScreen(new InfoScreen(this, navigator, getString("STR_66"), getString("OK"), null));
	}

	private void showSelectChoice() {
		setState(STATE_SHARE_SELECTION);
		// STATE_SHARE_SELECTION turns index 0 into sendMethod 1 and index 1 into sendMethod 2.
		pushScreen(new OptionListScreen(this, navigator, getString("STR_40"), new String[] { getString("STR_7"), getString("STR_8") }, -1, getString("SELECT"), getString("BACK")));
	}
	
	private void showStoreLocations(boolean createStoreLocations) {
		setState(STATE_STORE_LOCATIONS);
		// With false, the list built for the current coupon is reused, as when returning from a
		// store detail.
		if (createStoreLocations)
			storeLocations = new StoreListScreen(this, navigator, 2, selectedEntry, selectedAdvertiser, appData);

		pushScreen(storeLocations);
	}

	private void showStoreView(Shop storeDetail) {
		setState(STATE_STORE_DETAIL);
		pushScreen(new DetailScreen(this, navigator, selectedAdvertiser, storeDetail));
	}

	private void pushScreen(BaseScreen screen) {
		// Every screen change passes through the navigator, which startApp set as the Display's
		// current item.
		navigator.setScreen(screen);
	}
	
	private void showAlert(int state, String message) {
		setState(state);
		// Used for both server and fatal errors. The state passed in decides whether OK exits on
		// any command (STATE_APP_ALERT_ERROR) or only on yesCommand (STATE_SERVER_ERROR).
		pushScreen(new InfoScreen(this, navigator, message, getString("OK"), null));
	}

	private void showExitConfirm() {
		setState(STATE_CONFIRM_APP_EXIT);
		InfoScreen infoScreen = new InfoScreen(this, navigator, getString("STR_58"), getString("YES"), getString("NO"));
		// Captured so a NO answer can push this same screen back together with previousState.
		previousScreen = navigator.currentScreen;
		pushScreen(infoScreen);
	}
	
	private void showProgress() {
		// The progress screen is pushed and started right after a send method has issued its
		// request, and stays current until the reply's handling pushes another screen.
		LoadingScreen progressScreen = new LoadingScreen(this, navigator);
		pushScreen(progressScreen);
		progressScreen.start();
	}
	
	// Server interaction
	private void sendUserInfo() {
		// Maps menuView to the text sent to the server: 0 to CAT, 1 to ADV, anything else to
		// UNKNOWN. The reply is handled under STATE_REGISTER_USER.
		setState(STATE_REGISTER_USER);
		String info = "UNKNOWN";
		if (settings.menuView == 0)
			info = "CAT";
		else if (settings.menuView == 1)
			info = "ADV";
		
		serverConnection.registerUser(settings.phone, settings.postcode, settings.city, settings.language, info, settings.smsAlerts);
		showProgress();
	}
	
	private void sendDataUpdate() {
		setState(STATE_DOWNLOAD);
    	// Sends the server timestamp kept from the last merge and the MIDlet-Version application
    	// property; the reply is handled under STATE_DOWNLOAD.
    	serverConnection.updateData(settings.userId, appData.serverLastUpdate, getAppProperty("MIDlet-Version"));
    	showProgress();
	}

	private void sendBulkUpdate() {
		setState(STATE_UPDATE_USED_COUPONS);
		// Uploads the three parallel arrays of locally stored uses in one request; after
		// okCommand, STATE_UPDATE_USED_COUPONS clears them.
		serverConnection.markUsedCoupons(settings.userId, appData.usedCouponIds, appData.usedCouponCounts, appData.usedCouponDates);
		showProgress();
	}

	private void sendCouponUse(Offer coupon, int method, Date useDate) {
		setState(STATE_RECORD_COUPON_USE);
		// Wraps this one use as single-element arrays in the same argument order as the bulk
		// upload. The local count is decremented only after okCommand under
		// STATE_RECORD_COUPON_USE.
		serverConnection.markUsedCoupons(settings.userId, new long[] { coupon.offerId }, new int[] { method }, new long[] { useDate.getTime() });
		showProgress();
	}
	
	private void sendUserInfoUpdate(int nextState) {
		// nextState tells commandAction which follow-up to run after the reply: ZIP reloads all
		// data, MENU_VIEW returns to settings, and ALERT goes to the product list.
		setState(nextState);
		String info = "UNKNOWN";
		if (settings.menuView == 0)
			info = "CAT";
		else if (settings.menuView == 1)
			info = "ADV";
		
		serverConnection.updateUser(settings.userId, settings.phone, settings.postcode, settings.city, settings.language, info, settings.smsAlerts);
		showProgress();
	}
	
	private void saveCouponUse(Offer currentCoupon, int method, Date useDate) throws Exception {
		// Offline path, taken when connectionMode is 2. For example, a count of 1 drops to 0, so
		// the coupon is removed and the product list rebuilt; a count of 3 becomes 2 and is
		// updated in place.
		currentCoupon.count--;

		if (currentCoupon.count == 0) {
			appData.removeCoupon(currentCoupon.offerId);
			loadProductList();
		}
		else 
			appData.updateCoupon(currentCoupon);

		// The use is stored locally so that the next data download can upload it in bulk through
		// sendBulkUpdate.
		CouponDatabase.saveUsedCoupon(currentCoupon.offerId, method, useDate);
		if (method == 1)
			showEntryForm(STATE_USED_IN_SHOP);
		else
			showEntryForm(STATE_USED_BY_PHONE);
	}
	
	private void sendVersionUpdate() {
		setState(STATE_CHECK_UPDATE);
		// The reply is handled under STATE_CHECK_UPDATE, which reads a URL string from results[0].
		serverConnection.checkForUpdate(settings.userId, getAppProperty("MIDlet-Version"));
		showProgress();
	}

	private void sendLanguageChange() {
		setState(STATE_NOTIFY_LANGUAGE);
		// The locale strings are switched before the request, so later getString calls already use
		// the new language. The setting itself is saved only after okCommand in
		// STATE_NOTIFY_LANGUAGE.
		localeStrings = LocaleStrings.forLocale(settings.language);
		serverConnection.setLanguage(settings.userId, settings.language);
		showProgress();
	}
	
	private void sendToFriend(String name, String number, int method, String friendName, String friendAddress) {
		setState(STATE_TELL_FRIEND);
		// The reply is handled under STATE_TELL_FRIEND, which returns to the product list on
		// okCommand.
		serverConnection.sendToFriend(settings.userId, name, number, method, friendName, friendAddress);
		showProgress();
	}

	public static String getString(String stringKey) {
		// Returns null until startApp has set localeStrings, and also when the key lookup throws
		// DataException.
		if(localeStrings == null) {
			System.out.println("Resource boundle isn't loaded yet! Key: " + stringKey);
			return null;
		}
		String value = null;
		try {
			value = (String)localeStrings.getString(stringKey);
		} catch(DataException ex) {
			System.err.println("ERROR*** " + ex.toString());
		}
		return value;
	}
	
	// Application data loading & saving
	private String loadSettings() {
		String loadError = null;
		try {
			settings.load();
			System.out.println("Settings have been loaded successfully");
		} catch(Exception e) {
			loadError = e.toString();
			// On failure the defaults are restored, so the settings fields hold values even though
			// the load failed.
			settings.resetDefaults();
			System.err.println("Error has occured while loading application settings: " + e.toString());
		}
		return loadError;
	}

	private boolean saveSettings() {
		boolean saved = true;
		try {
			// Returns false after the exit alert is already showing, so commandAction cases only
			// need to break to leave that alert current.
			settings.save();
			System.out.println("Settings have been saved successfully");
		} 
		catch(Exception e) {
			saved = false;
			System.err.println("Error has occured while saving application settings: " + e.toString());
			
			// Unexpected errors while saving settings!
			showAlert(STATE_APP_ALERT_ERROR, "Unexpected error has occured while saving settings! Exception='" + e.toString() + "'");
		}
		return saved;
	}

	private String loadData() {
		String loadError = null; // no error
		try {
			System.out.println("START LOADING DATA: " + new Date());
			// Categories are sorted right after loading. On any exception appData is reset and the
			// exception text is returned for startApp's alert.
			appData.loadData();
			System.out.println("START SORTING CATEGORIES");
			appData.sortCategories();
			System.out.println("END SORTING CATEGORIES");
			System.out.println("END LOADING DATA: " + new Date());
			System.out.println("Application data have been loaded successfully");
			appData.printSummary();
		} 
		catch(Exception e) {
			loadError = e.toString();
			appData.reset();
			System.err.println("Error has occured while loading application data: " + e.toString());
			e.printStackTrace();
		}
		return loadError;
	}

	private boolean saveData() {
		boolean saved = true;
		try {
			System.out.println("START SAVING DATA: " + new Date());
			// On failure the exit alert is shown here and false is returned, so the caller stops
			// before touching used coupons or the product list.
			appData.saveData();
			System.out.println("END SAVING DATA: " + new Date());
			System.out.println("Data have been saved successfully");
			appData.printSummary();
		} 
		catch(Exception e) {
			saved = false;
			System.err.println("Error has occured while saving application data: " + e.toString());
			e.printStackTrace();
			
			// Unexpected errors while saving data
			showAlert(STATE_APP_ALERT_ERROR, "Unexpected error has occured while saving data! Exception='" + e.toString() + "'");
		}
		return saved;
	}

	private void exitApp() {
		// set state
		setState(STATE_NONE);
		
		// STATE_NONE matches no case, so any command that arrives afterwards is ignored.
		try {
			destroyApp(true);
		} 
		catch(MIDletStateChangeException e) {
			// ignore
		}
	}
    
	/**
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, 
	 *                                                             javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable displayable) {
		// A command not listed for the current state does nothing. After the switch, a
		// communicationErrorCommand in any state replaces the screen with a server error alert,
		// and any exception ends in the exit alert. For the initial blank command, a userId of -1
		// marks a first run and opens the location form.
		try {
			switch(state) {
			// Loading screen
			case STATE_LOADING:
				// NOTE! Application starts with blank command
				if(command == Commands.blankCommand) {
					// Prompt the first-time user for her location
					if(settings.userId == -1L)
						showLocationForm(STATE_INITIAL_LOCATION);
					else if(appData.lastUpdate != null) {
						// daysBetween counts from the last local merge to now. For example, 3 days
						// opens the update prompt, while 7 or more starts a download at once, as
						// does a missing lastUpdate.
						int daysSinceUpdate = TextUtil.daysBetween(appData.lastUpdate, new Date());
						System.out.println("Last data update was done " + daysSinceUpdate + " days ago.");
						if(daysSinceUpdate < 7) { // less than 7 days => ask if we want to load latest data
							showUpdatePrompt();
							break;
						}
						sendDataUpdate();
					}
					else
						sendDataUpdate();
				}
				break;
			case STATE_NUMBER:
				if(command == Commands.okCommand) {
					// The trimmed number must not be empty. A non-empty number is kept in settings
					// only in memory, then sent with the location to register the user.
					MobileNumberScreen numberForm = (MobileNumberScreen)displayable;

					String phone = numberForm.getNumber().trim();
					if((phone == null) || phone.equals("")) {
						showMessage(getString("STR_4"));
						break;
					}

					settings.phone = phone;
					sendUserInfo();
				} else if(command == Commands.formBackCommand) showExitConfirm();
				break;
			case STATE_PRODUCT_LIST: // list of categories or advertisers
				if(command == Commands.selectCommand) {
					// Non-negative indices select from appData.categories when menuView is 0 and
					// from appData.advertisers otherwise. Negative indices are fixed entries: -1
					// specials, -2 settings, -3 update prompt, -4 share selection, -5 location
					// form.
					int selectedIndex = productList.getSelectedIndex();
					System.out.println(selectedIndex);
					if(selectedIndex >= 0) {
						if(settings.menuView == 0) {
							selectedCategory = appData.categories[selectedIndex];
							showCategoryForm(true);
						} 
						else {
							selectedAdvertiser = appData.advertisers[selectedIndex];
							showResultForm(STATE_SEARCH_ITEM_CATEGORY_RESULTS, 1, true);
						}
					} else {
						if(selectedIndex == -2) showSettingsMenu();
						else if(selectedIndex == -1) showResultForm(STATE_SPECIALS, 0, true);
						else if(selectedIndex == -3) showUpdatePrompt();
						else if(selectedIndex == -4) showSelectChoice();
						else if(selectedIndex == -5) showLocationForm(STATE_LOCATION);
					}
				}
				else if(command == Commands.menuBackCommand) showExitConfirm();
				break;
			case STATE_CATEGORY_SELECT:
				if(command == Commands.menuBackCommand) showProductList();
				else if(command == Commands.selectCommand) {				
					// The selected index addresses appData.advertisers directly; result filter 2
					// marks a list opened from a category.
					selectedAdvertiser = appData.advertisers[((CouponMenuScreen)displayable).getSelectedIndex()];
					showResultForm(STATE_SEARCH_ITEM_CATEGORY_RESULTS, 2, true);
				}
				break;
			case STATE_SETTINGS_MENU:
				if(command == Commands.selectCommand) {

					// process selected option from the settings menu
					int selectedMenuOption = settingsMenu.getSelectedIndex();
					switch(selectedMenuOption) {
					case 0:
						showLanguageChoice();
						break;
					case 1:
						showLocationForm(STATE_LOCATION);
						break;
					case 2:
						showConfirmationChoice();
						break;
					case 3:
						showMenuViewChoice();
						break;
					case 4:
						showSmsAlertChoice();
						break;
					case 5:
						showAppUpdatePrompt();
						break;
					case 6:
						showConnectionChoice();
						break;
					}
				} else if(command == Commands.menuBackCommand) showProductList();
				break;
			case STATE_UPDATE_CONFIRM:
				// Any command other than yesCommand declines and returns to the product list.
				if(command == Commands.yesCommand) sendDataUpdate();
				else showProductList();
				break;
			case STATE_SPECIALS:
				if(command == Commands.backCommand) showProductList();
				else if(command == Commands.selectCommand) {
					// The value from the list's getSelectedIndex is passed to findCouponById as
					// the coupon id.
					selectedEntry = appData.findCouponById(((ItemListScreen)displayable).getSelectedIndex());
					showItemView(STATE_OFFER_INQUIRY, selectedEntry, null);
				}
				break;
			case STATE_SEARCH_ITEM_CATEGORY_RESULTS:
				// An index of -1 is the list's store locations entry, and other values are coupon
				// ids. On backCommand, the else that follows pairs with the menuView test, so back
				// goes to the product list in advertiser view and to the cached category form
				// otherwise.
				if(command == Commands.selectCommand) {
					int index = ((ItemListScreen)displayable).getSelectedIndex();
					if(index == -1) {
						showStoreLocations(true);
						break;
					}
					selectedEntry = appData.findCouponById(index);
					showItemView(STATE_ITEM_INQUIRY, selectedEntry, selectedAdvertiser);
				} else if(command == Commands.backCommand) if(settings.menuView == 1) showProductList();
				else showCategoryForm(false);
				break;
			case STATE_ITEM_INQUIRY:
				if(command == Commands.selectCommand) {
					// There are three routes. With confirmUse set, the choice form asks first.
					// Otherwise connectionMode 2 records the use locally at once, and any other
					// mode reports it to the server, which decrements the count only after the
					// reply.
					useMethod = itemView.choice;
					if (settings.confirmUse)
						showChoiceForm();
					else if (settings.connectionMode == 2)
						saveCouponUse(selectedEntry, useMethod, new Date());
					else 
						sendCouponUse(selectedEntry, useMethod, new Date());
				}
				else if(command == Commands.backCommand) showResultForm(STATE_SEARCH_ITEM_CATEGORY_RESULTS, -1, false);
				break;
			case STATE_OFFER_INQUIRY:
				if(command == Commands.selectCommand) {
					// Same routing as STATE_ITEM_INQUIRY; only the back target differs, returning
					// to the cached specials list.
					useMethod = itemView.choice;
					if (settings.confirmUse)
						showChoiceForm();
					else if (settings.connectionMode == 2)
						saveCouponUse(selectedEntry, useMethod, new Date());
					else 
						sendCouponUse(selectedEntry, useMethod, new Date());
				}
				else if(command == Commands.backCommand) showResultForm(STATE_SPECIALS, -1, false);
				break;
			case STATE_CHOICE_SCREEN:
				if(command == Commands.selectCommand) {
					// Choice form in which the user decides how to proceed with the selected coupon
					int selectedIndex = choiceForm.getSelectedIndex();
					if(selectedIndex == 0) {
						if (settings.connectionMode == 2)
							saveCouponUse(selectedEntry, useMethod, new Date());
						else 
							sendCouponUse(selectedEntry, useMethod, new Date());
					}
					else if(selectedIndex == 1) showProductList();
					else if(selectedIndex == 2) { 
						// confirmUse is turned off and saved before this use is recorded, so later
						// uses skip the choice form. If saving fails, the alert stays and the use
						// is not recorded.
						settings.confirmUse = false;
						// persist the settings change
						if(saveSettings() == false)
							break;
						if (settings.connectionMode == 2)
							saveCouponUse(selectedEntry, useMethod, new Date());
						else 
							sendCouponUse(selectedEntry, useMethod, new Date());
					}
				}
				break;
			case STATE_USED_IN_SHOP:
				if(command == Commands.okCommand) showProductList();
				break;
			case STATE_USED_BY_PHONE:
				// By-phone uses continue to the list of stores to call.
				if(command == Commands.okCommand) showStoresToCall();
				break;
			case STATE_CALL_STORE:
				if(command == Commands.okCommand) {
					StoreListScreen detailForm = (StoreListScreen)displayable;

					// The selectedShopId from the store list is looked up in appData. The tel:
					// request dials that shop's phone, and the MIDlet then exits.
					Shop selectedShop = appData.findShopById(detailForm.selectedShopId);

					// call store
					System.out.println("Call to: " + selectedShop.shopPhone);
					platformRequest("tel:" + selectedShop.shopPhone);
					exitApp();
				}
				break;
			case STATE_LANGUAGE:
				if(command == Commands.selectCommand) {
					String oldLanguage = settings.language;
					// Choice screen form in which we get the language selection from the user
					int selectedIndex = ((SingleChoiceScreen)displayable).getSelectedIndex();
					// Index 0 means EN and 1 means NL. The new language is kept in memory and
					// saved only after the server reply in STATE_NOTIFY_LANGUAGE.
					if(selectedIndex == 0) settings.language = "EN";
					else if(selectedIndex == 1) settings.language = "NL";
					if(oldLanguage.equals(settings.language)) {
						showSettingsMenu();
					} 
					else
						sendLanguageChange();
				}
				break;
			case STATE_MENU_VIEW:
				// OPTIONS form in which the user picks between categories and advertisers
				if(command == Commands.selectCommand) {
					int oldMenuView = settings.menuView;
					int selectedIndex = ((SingleChoiceScreen)displayable).getSelectedIndex();
					if(selectedIndex == 0) settings.menuView = 0;
					else if(selectedIndex == 1) settings.menuView = 1;

					// The product list is rebuilt at once for the new view. The server is sent the
					// CAT or ADV value, and the settings are saved after its reply.
					if(oldMenuView != settings.menuView) { 
						loadProductList();
						sendUserInfoUpdate(STATE_NOTIFY_MENU_VIEW);
					} 
					else
						showSettingsMenu();
				}
				break;
			case STATE_CONFIRMATION_CHOICE:
				if(command == Commands.selectCommand) {
					int selectedIndex = ((SingleChoiceScreen)displayable).getSelectedIndex();
					// These choices are only stored locally and are saved at once; a failed save
					// leaves the error alert showing instead of the settings menu.
					if(selectedIndex == 0) settings.confirmUse = true;
					else if(selectedIndex == 1) settings.confirmUse = false;
					// persist the settings change
					if(saveSettings() == false)
						break;

					showSettingsMenu();
				}
				break;
			case STATE_LOCATION:
				// Postcode screen form in which the user provides the postcode and city of her location
				if(command == Commands.okCommand) {
					PostcodeScreen postcodeForm = (PostcodeScreen)displayable;

					String postcode = postcodeForm.getPostcodeValue().trim();
					String cityName = postcodeForm.getCityValue().trim();

					// Either field may be blank, but not both. If only one is filled, it wins; if
					// both are filled, the focused row decides, so focus on row 1 keeps the city
					// and clears the postcode. A postcode must pass TextUtil.isValidCode.
					if((cityName.length() == 0) && (postcode.length() == 0)) {
						showMessage(getString("STR_45"));
						break;
					}

					if((postcode.length() == 0) && (cityName.length() > 0)) {
						System.out.println("City Name: " + cityName);
						settings.postcode = "";
						settings.city = cityName;
					} 
					else if((cityName.length() == 0) && (postcode.length() > 0)) {
						if(!TextUtil.isValidCode(postcode)) {
							showMessage(getString("STR_44"));
							break;
						}
						System.out.println("Area Code: " + postcode);
						settings.postcode = postcode;
						settings.city = "";
					} 
					else
					switch(postcodeForm.getFocusedRowIndex()) {
					case 0:
						if(!TextUtil.isValidCode(postcode)) {
							showMessage(getString("STR_44"));
							return;
						}
						System.out.println("Area Code: " + postcode);
						settings.postcode = postcode;
						settings.city = "";
						break;
					case 1:
						System.out.println("City Name: " + cityName);
						settings.postcode = "";
						settings.city = cityName;
						break;
					default:
						System.err.println("Unexpected item: " + postcodeForm.getFocusedRowIndex());
						break;
					}
					// The new location is sent to the server, and after its reply STATE_NOTIFY_ZIP
					// saves settings, clears all data and downloads again. A back command instead
					// returns to the product list when the form was opened from there, and to the
					// settings menu otherwise.
					sendUserInfoUpdate(STATE_NOTIFY_ZIP);
				} else if(command == Commands.formBackCommand) if(previousState == STATE_PRODUCT_LIST) showProductList();
				else showSettingsMenu();
				break;
			case STATE_APP_UPDATE_CONFIRM:
				// yesCommand asks the server for a newer version; only noCommand returns to
				// settings, and other commands are ignored.
				if(command == Commands.yesCommand) sendVersionUpdate();
				else if(command == Commands.noCommand) showSettingsMenu();
				break;
			case STATE_SMS_ALERT_CHOICE:
				if(command == Commands.selectCommand) {
					boolean oldSmsAlerts = settings.smsAlerts;
					int selectedIndex = ((SingleChoiceScreen)displayable).getSelectedIndex();
					if(selectedIndex == 0) settings.smsAlerts = true;
					else if(selectedIndex == 1) settings.smsAlerts = false;

					// An unchanged choice returns to settings. A change is sent to the server,
					// then saved in STATE_NOTIFY_ALERT before the product list is shown.
					if(oldSmsAlerts == settings.smsAlerts) {
						showSettingsMenu();
					} 
					else
						sendUserInfoUpdate(STATE_NOTIFY_ALERT);
				}
				break;
			case STATE_STORE_DETAIL:
				// Goes back to the cached store list, which showStoreView left in storeLocations.
				if(command == Commands.backCommand) showStoreLocations(false);
				break;
			case STATE_CONNECTION:
				if(command == Commands.selectCommand) {
					int selectedIndex = ((SingleChoiceScreen)displayable).getSelectedIndex();
					// Index 0 stores connectionMode 1 and index 1 stores 2; mode 2 later routes
					// coupon uses to local saving instead of the server.
					if(selectedIndex == 0) settings.connectionMode = 1;
					else if(selectedIndex == 1) settings.connectionMode = 2;
					// persist the settings change
					if(saveSettings() == false)
						break;

					showSettingsMenu();
				}
				break;
			case STATE_STORE_LOCATIONS:
				if(command == Commands.okCommand) {
					StoreListScreen storeForm = (StoreListScreen)displayable;
					// The store chosen in the list is looked up by selectedShopId and shown in a
					// detail screen whose back command returns here.
					showStoreView(appData.findShopById(storeForm.selectedShopId));
				}
				else if(command == Commands.backCommand) showResultForm(STATE_SEARCH_ITEM_CATEGORY_RESULTS, -1, false);
				break;
			case STATE_INITIAL_LOCATION:
				// Postcode screen form shown to the first-time user
				if(command == Commands.okCommand) {
					// Same validation as STATE_LOCATION, but the first-run flow continues to the
					// phone number form instead of contacting the server, and back asks to exit.
					PostcodeScreen postcodeForm = (PostcodeScreen)displayable;

					String postcode = postcodeForm.getPostcodeValue().trim();
					String cityName = postcodeForm.getCityValue().trim();

					if((cityName.length() == 0) && (postcode.length() == 0)) {
						showMessage(getString("STR_45"));
						break;
					}

					if((postcode.length() == 0) && (cityName.length() > 0)) {
						System.out.println("City Name: " + cityName);
						settings.postcode = "";
						settings.city = cityName;
					} 
					else if((cityName.length() == 0) && (postcode.length() > 0)) {
						if(!TextUtil.isValidCode(postcode)) {
							showMessage(getString("STR_44"));
							break;
						}
						System.out.println("Area Code: " + postcode);
						settings.postcode = postcode;
						settings.city = "";
					} 
					else
					switch(postcodeForm.getFocusedRowIndex()) {
					case 0:
						if(!TextUtil.isValidCode(postcode)) {
							showMessage(getString("STR_44"));
							return;
						}
						System.out.println("Area Code: " + postcode);
						settings.postcode = postcode;
						settings.city = "";
						break;
					case 1:
						System.out.println("City Name: " + cityName);
						settings.postcode = "";
						settings.city = cityName;
						break;
					default:
						System.err.println("Unexpected item: " + postcodeForm.getFocusedRowIndex());
						break;
					}
					showNumberForm();
				} else if(command == Commands.formBackCommand) showExitConfirm();
				break;
			case STATE_SEND_FORM:
				// Send Form
				// this state is reached when the command button in the displayed screen is pressed
				if(command == Commands.okCommand) {
					SendScreen sendForm = (SendScreen)displayable;

					// Name, number and friend's name must be non-empty after trimming and are
					// checked in that order, each with its own message; the friend's address is
					// judged by the form's isValid.
					String name = sendForm.getName().trim();
					if(name.equals("")) {
						showMessage(getString("STR_52"));
						break;
					}

					String number = sendForm.getNumber().trim();
					if(number.equals("")) {
						showMessage(getString("STR_53"));
						break;
					}

					String friendName = sendForm.getFriendName().trim();
					if(friendName.equals("")) {
						showMessage(getString("STR_64"));
						break;
					}

					String friendAddress = sendForm.getFriendAddress().trim();
					if(!sendForm.isValid()) {
						showMessage(getString(sendMethod == 2 ? "STR_54" : "STR_55"));
						break;
					} else sendToFriend(name, number, sendMethod, friendName, friendAddress);
				} else if(command == Commands.backCommand) showSelectChoice();
				break;
	
			case STATE_RECORD_COUPON_USE:
				if (command == Commands.okCommand) {
					// update used coupons
					selectedEntry.count--;
			
					// Runs after the server accepted a single use, with the same decrement as
					// saveCouponUse: a count of 1 removes the coupon and rebuilds the list.
					// Nothing is stored for bulk upload here.
					if (selectedEntry.count == 0) {
						appData.removeCoupon(selectedEntry.offerId);
						loadProductList();
					}
					else 
						appData.updateCoupon(selectedEntry);

					if (useMethod == 1)
						showEntryForm(STATE_USED_IN_SHOP);
					else
						showEntryForm(STATE_USED_BY_PHONE);
				}
				break;
				
			// Notification states
			case STATE_INFO_ALERT:
				if (command == Commands.yesCommand) {
					// Opens the URL kept from the download or update check reply, then exits the
					// MIDlet.
					platformRequest(url);
					exitApp();
				}
				break;
			case STATE_REGISTER_USER:
				if (command == Commands.okCommand) {
					// results[0] holds the new user id as a Long, unboxed into settings.userId. It
					// is saved before the first download, so a later start no longer sees the -1
					// first-run value.
					Object[] results = serverConnection.results;

					// User/client ID
					settings.userId = (Long)results[0];
		
					// persist the new value
					if (saveSettings() == false)
						break;

					System.out.println("Register user: OK");
			
					sendDataUpdate();
				}
				break;
			case STATE_DOWNLOAD:
				if(command == Commands.okCommand) {
					Object[] results = serverConnection.results;
					// A status of 201 carries a URL in results[0] instead of data and leads to the
					// info alert.
					if (serverConnection.statusCode == 201) {
						url = (String)results[0];
						showInfoAlert();
					}
					else {
						// Coupons
						Offer[] coupons = (Offer[])results[0];
						long[] couponIds = (long[])results[1];
				
						// Categories
						LabeledItem[] categories = (LabeledItem[])results[2];
						long[] categoryIds = (long[])results[3];

						// Advertisers
						ImageEntry[] advertisers = (ImageEntry [])results[4];
						long[] advertiserIds = (long[])results[5];
				
						Shop[] stores = (Shop[])results[6];
						long[] storeIds = (long[])results[7];
				
						// last update
						Date lastUpdate = new Date();
						String serverLastUpdate = (String)results[8];
				
						// merge data
						appData.mergeData(coupons, couponIds, categories, categoryIds, advertisers, advertiserIds, stores, storeIds, lastUpdate, serverLastUpdate);
						appData.sortCategories();
						
						// Save data
						if(saveData() == false) 
							break;
	
						// Uses recorded offline are read back; if any exist, they are uploaded
						// first and the product list is shown after that upload's reply.
						appData.loadUsedCoupons();
						if(appData.usedCouponIds.length > 0) 
							sendBulkUpdate();
						else {
							loadProductList();
							showProductList();
						}
					}
				}
				break;
			case STATE_UPDATE_USED_COUPONS:
				if(command == Commands.okCommand) {
					// The server has the stored uses now, so the local record is cleared and the
					// list rebuilt from the merged data.
					appData.clearUsedCoupons();
					loadProductList();
					showProductList();
				}
				break;
			case STATE_CHECK_UPDATE:
				if(command == Commands.okCommand) {
					Object[] results = serverConnection.results;
					// The local url shadows the field. An empty result returns to the settings
					// menu; any other value is kept in the field for the info alert.
					String url = (String)results[0];
					if(!url.equals("")) {
						this.url = url;
						showInfoAlert();
					}
					else
						showSettingsMenu();
				}
				break;
			case STATE_NOTIFY_MENU_VIEW:
			case STATE_NOTIFY_ZIP:
			case STATE_NOTIFY_LANGUAGE:
				if(command == Commands.okCommand) {
					// All three states save the already changed settings first; a failed save
					// leaves the error alert up and skips the follow-up.
					if(saveSettings() == false)
						break;
				
					if (state == STATE_NOTIFY_ZIP) {
						// After a location change, all stored data is cleared and a fresh download
						// is started.
						appData.clearAll();
						sendDataUpdate();
					}
					else if (state == STATE_NOTIFY_LANGUAGE) {
						// Both cached menus are rebuilt so they are created again after the locale
						// strings were switched.
						createSettingsMenu();
						loadProductList();
						showProductList();
					}
					else if (state == STATE_NOTIFY_MENU_VIEW) 
						showSettingsMenu();
				}
				break;
			case STATE_NOTIFY_ALERT:
				if(command == Commands.okCommand) {
					if(saveSettings() == false)
						break;
				
					// The changed SMS alert setting is persisted only now, after the server reply.
					showProductList();
				}
				break;
			case STATE_TELL_FRIEND:
				if(command == Commands.okCommand) showProductList();
				break;
			case STATE_SHARE_SELECTION:
				if(command == Commands.selectCommand) {
					OptionListScreen optionForm = (OptionListScreen)displayable;
					int option = optionForm.getSelectedIndex();
					// Index 0 chooses send method 1 and index 1 chooses method 2; other indices do
					// nothing.
					switch(option) {
					case 0:
						sendMethod = 1;
						showSendForm(1);
						break;
					case 1:
						sendMethod = 2;
						showSendForm(2);
						break;
					}
				} else if(command == Commands.backCommand) showProductList();
				break;
			case STATE_APP_ALERT_ERROR:
				// Any command on a fatal alert ends the app.
				exitApp();
				break;
			case STATE_CONFIRM_APP_EXIT:
				if(command == Commands.yesCommand) exitApp();
				else if(command == Commands.noCommand) {
					// Restores the state and screen captured by showExitConfirm; setState also
					// overwrites previousState with the exit confirmation state.
					setState(previousState);
					pushScreen(previousScreen);
				}
				break;
	
			// Error States
			case STATE_SERVER_ERROR:
				System.out.println("Command: " + command.getLabel());
				// Only yesCommand exits from a server error; other commands do nothing here.
				if(command == Commands.yesCommand) exitApp();
				break;
			}
	
			// possible error states
			if(command == Commands.communicationErrorCommand) showAlert(STATE_SERVER_ERROR, serverConnection.errorMessage);

		} 
		catch(Exception e) {
			// Any exception, including a failed cast or a missing lookup result in a case above,
			// replaces the screen with the exit alert.
			System.err.println("***Exception has happened while midlet execution: " + e.toString());
			e.printStackTrace();
			
			// Unexpected errors
			showAlert(STATE_APP_ALERT_ERROR, "Unexpected error has occured! Exception='" + e.toString() + "'");
		}
	}
}
