/*
 * Runs the app's main screen. In online mode without a server config it returns to EntryActivity;
 * otherwise it sets up the downloader and extractor, ads, billing, push notifications, the toolbar
 * search and the navigation drawer, then shows the first content screen. Drawer clicks, menu
 * events and search submissions all end in one of the show methods, each of which swaps an
 * InfoItemsFragment or ListsFragment into the single fragment container. Server config read
 * through AppSettings decides which drawer entries, menu items, startup dialogs and ads appear,
 * and offline mode skips every part that reads it. This activity's private preferences hold the
 * rating state, download count, shown-popup flags and ad counter, shared by the startup dialogs,
 * handleRating and maybeShowAd.
 */
package mp3.indirme.programi.v1.player;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import mp3.indirme.programi.v1.AppSettings;
import mp3.indirme.programi.v1.EntryActivity;
import mp3.indirme.programi.v1.PrivacyActivity;
import mp3.indirme.programi.v1.R;
import mp3.indirme.programi.v1.api.ApiClient;
import mp3.indirme.programi.v1.network.model.RatingResponse;
import mp3.indirme.programi.v1.api.models.config.Config;
import mp3.indirme.programi.v1.dialogs.ConfirmDialog;
import mp3.indirme.programi.v1.dialogs.ContactDialog;
import mp3.indirme.programi.v1.dialogs.RatingDialog;
import mp3.indirme.programi.v1.events.MenuEvents;
import mp3.indirme.programi.v1.fragments.InfoItemsFragment;
import mp3.indirme.programi.v1.fragments.ListsFragment;
import mp3.indirme.programi.v1.helpers.PlayerLauncher;
import mp3.indirme.programi.v1.net.Downloader;
import mp3.indirme.programi.v1.net.Extractor;
import mp3.indirme.programi.v1.premium.BillingHelper;
import mp3.indirme.programi.v1.premium.PremiumManager;
import mp3.indirme.programi.v1.util.BannerAd;
import mp3.indirme.programi.v1.util.Permissions;

/**
 * Implements MenuEvents.Listener so that other parts can ask it to search, open a category or open
 * the right drawer. It registers in onCreate and unregisters in onDestroy.
 */
public final class MainActivity extends BasePlayerActivity
    implements MenuEvents.Listener {
  /**
   * The pending suggestion request. Each keystroke, category switch or search disposes it first,
   * so an older reply cannot land after the screen has moved on.
   */
  private Disposable searchDisposable;
  /**
   * The last rating-config request, from startup or from the drawer's rate entry. onDestroy
   * disposes it.
   */
  protected Disposable ratingDisposable;

  Toolbar toolbar;
  DrawerLayout drawerLayout;
  RelativeLayout leftDrawer;
  LinearLayout rightDrawer;
  FrameLayout fragmentContainer;
  /**
   * Looked up only in online mode. The banner ad is placed here once billing reports status 1.
   */
  public LinearLayout adContainer;
  public TextView downloadsButton;

  ActionBarDrawerToggle drawerToggle;
  private SimpleCursorAdapter suggestionsAdapter;
  /**
   * Has the same two columns as the cursors built from suggestion results, because the cursor
   * adapter needs the _id column. It is swapped in to clear the dropdown when the query is 3
   * characters or shorter.
   */
  private final MatrixCursor emptySuggestionsCursor = new MatrixCursor(new String[] {BaseColumns._ID, "query"});
  /**
   * Created only when billing reports status 1 and a popup id is configured. maybeShowAd loads it,
   * and its listener shows it as soon as the load finishes.
   */
  public InterstitialAd popupAd;
  /**
   * Created and loaded at once when billing reports status 1 with an interstitial id, and shown
   * from its load listener.
   */
  public InterstitialAd purchaseAd;
  /**
   * Stays null offline, in server mode 0 and until the options menu is built, which is why the
   * show methods check it before use.
   */
  SearchView searchView = null;
  /**
   * Created only online. Drawer items 99 and 100 call into it, and those items are added only
   * after billing reports status 1.
   */
  PremiumManager billingManager;

  // —————————————————————————————————————————————————————————————————————————————————————————————————
  // Activity lifecycle
  // —————————————————————————————————————————————————————————————————————————————————————————————————

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Online mode cannot work without server config, so the user is sent back to EntryActivity and
    // this activity closes before any view or service is touched.
    if(!AppSettings.getInstance().offline && AppSettings.getInstance().serverConfig == null) {
      startActivity(new Intent(this, EntryActivity.class));
      finish();
      return;
    }

    // The extractor is handed the downloader instance, so the downloader must be initialised
    // first.
    Downloader.init(null);
    Extractor.init(Downloader.getInstance());
    // Undone by MenuEvents.unregister in onDestroy.
    MenuEvents.register(this);

    // FLAG_SECURE blocks screenshots and keeps the window content off non-secure displays.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

    if(!AppSettings.getInstance().offline) {
      adContainer = findViewById(R.id.ad_container);
      downloadsButton = findViewById(R.id.downloads);
      downloadsButton.setOnClickListener((view) -> {
        showDownloads();
      });

      // The ads SDK is initialised only when the config holds a non-empty app id.
      if(AppSettings.getInstance().serverConfig.ads.appId != null && AppSettings.getInstance().serverConfig.ads.appId.length() > 0) {
        MobileAds.initialize(this, AppSettings.getInstance().serverConfig.ads.appId);
      }

      // Maps billing status codes. Status 0 sets the initialized flag, which makes maybeShowAd
      // return at once. Status 1 adds the two purchase entries to the drawer and sets up the
      // interstitial, banner and popup ads. Any other code does nothing.
      billingManager = PremiumManager.create(this, new BillingHelper.ResultListener() {
        @Override public void onStatus(int response) {
          switch (response) {
            case 0:
              AppSettings.getInstance().initialized = true;
              break;
            case 1:
              Config.DrawerItem buyMonthly = new Config.DrawerItem(getString(R.string.buy_monthly));
              buyMonthly.setId(99);
              menuAdapter.addItem(buyMonthly);
              Config.DrawerItem buyOneTime = new Config.DrawerItem(getString(R.string.buy_one_time));
              buyOneTime.setId(100);
              menuAdapter.addItem(buyOneTime);

              menuAdapter.refresh();

              // The purchase interstitial starts loading right away, and its listener shows it the
              // moment it loads.
              if(AppSettings.getInstance().serverConfig.ads.interstitialId != null && AppSettings.getInstance().serverConfig.ads.interstitialId.length() > 0) {
                purchaseAd = new InterstitialAd(MainActivity.this);
                purchaseAd.setAdListener(new AdListener() {
                  @Override public void onAdLoaded() {
                    super.onAdLoaded();
                    purchaseAd.show();
                  }
                });

                purchaseAd.setAdUnitId(AppSettings.getInstance().serverConfig.ads.interstitialId);
                purchaseAd.loadAd(new AdRequest.Builder().build());
              }

              if(AppSettings.getInstance().serverConfig.ads.bannerId != null && AppSettings.getInstance().serverConfig.ads.bannerId.length() > 0) {
                new BannerAd(MainActivity.this, AppSettings.getInstance().serverConfig.ads.bannerId, adContainer);
              }

              // The popup ad is only created here, not loaded. maybeShowAd decides when to load
              // it.
              if(AppSettings.getInstance().serverConfig.ads.popupId != null && AppSettings.getInstance().serverConfig.ads.popupId.length() > 0) {
                popupAd = new InterstitialAd(MainActivity.this);
                popupAd.setAdListener(new AdListener() {
                  @Override public void onAdLoaded() {
                    super.onAdLoaded();
                    popupAd.show();
                  }
                });

                popupAd.setAdUnitId(AppSettings.getInstance().serverConfig.ads.popupId);
              }
              break;
          }
        }

        @Override public void onUpdated() {
          Toast.makeText(MainActivity.this, getString(R.string.buy_text), Toast.LENGTH_SHORT).show();
        }
      });

      // Runs only online, because the startup dialogs read server content and call the rating
      // service.
      showStartupDialogs();
    }

    // Push notifications are set up in both modes. When a notification is opened, the string read
    // from the result is parsed as a URI and passed as data to EntryActivity. Any exception in
    // that step is printed and the tap is ignored.
    OneSignal.Builder builder = OneSignal.startInit(this);
    builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
    builder.a(true);
    builder.setNotificationOpenedHandler((result) -> {
      try {
        String customKey = result.a.a.f;
        Intent intent = new Intent(getApplicationContext(), EntryActivity.class);
        intent.setData(Uri.parse(customKey));
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
    builder.init();

    // Starts with no cursor and binds the query column to each dropdown row's text. The search
    // listener swaps cursors in later.
    suggestionsAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null, new String[] {"query"}, new int[] {android.R.id.text1}, android.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

    toolbar = findViewById(R.id.toolbar);
    drawerLayout = findViewById(R.id.drawer_layout);
    leftDrawer = findViewById(R.id.left_drawer);
    rightDrawer = findViewById(R.id.right_drawer);
    fragmentContainer = findViewById(R.id.fragmentContainer);

    // The toolbar must be installed as the action bar before getSupportActionBar is used below.
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.exo_controls_fastforward);

    // Calling syncState after the listener is added brings the toggle icon in line with the
    // drawer's current state.
    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
    drawerLayout.addDrawerListener(drawerToggle);
    drawerToggle.syncState();

    // Entries are told apart only by id, which the click listener switches on. Insertion order is
    // display order: home, then lists and, in server mode 1, musics, all musics and rate; offline
    // gets musics and all musics instead.
    Config.DrawerItem home = new Config.DrawerItem(getString(R.string.home));
    home.setId(-1);
    menuAdapter.addItem(home);

    if(!AppSettings.getInstance().offline) {
      Config.DrawerItem lists = new Config.DrawerItem(getString(R.string.lists));
      lists.setId(0);
      menuAdapter.addItem(lists);
      // Only mode 1 adds the music and rate entries. Other online modes show just lists among the
      // mode-specific items.
      if(AppSettings.getInstance().serverConfig.mode == 1) {
        Config.DrawerItem musics = new Config.DrawerItem(getString(R.string.musics));
        musics.setId(2);
        menuAdapter.addItem(musics);
        Config.DrawerItem musicsAll = new Config.DrawerItem(getString(R.string.musics_all));
        musicsAll.setId(5);
        menuAdapter.addItem(musicsAll);
        Config.DrawerItem rate = new Config.DrawerItem(getString(R.string.t_rate));
        rate.setId(3);
        menuAdapter.addItem(rate);
      }
    } else {
      Config.DrawerItem musics = new Config.DrawerItem(getString(R.string.musics));
      musics.setId(2);
      menuAdapter.addItem(musics);
      Config.DrawerItem musicsAll = new Config.DrawerItem(getString(R.string.musics_all));
      musicsAll.setId(5);
      menuAdapter.addItem(musicsAll);
    }

    // Contact and privacy close the list in every mode.
    Config.DrawerItem contact = new Config.DrawerItem(getString(R.string.t_contact));
    contact.setId(4);
    menuAdapter.addItem(contact);
    Config.DrawerItem privacy = new Config.DrawerItem(getString(R.string.privacy_policy));
    privacy.setId(1);
    menuAdapter.addItem(privacy);

    // Ids: -1 home, 0 lists, 1 privacy, 2 downloaded musics, 3 rate, 4 contact, 5 all musics, 99
    // monthly purchase and 100 one-time purchase. Any other id does nothing.
    menuAdapter.setOnItemClickListener((item, position) -> {
      switch (item.id) {
        case -1:
          // Home opens the first server category. Offline or with an empty category list a click
          // does nothing.
          if(!AppSettings.getInstance().offline && AppSettings.getInstance().serverConfig.content.categories.size() > 0) {
            showCategory(AppSettings.getInstance().serverConfig.content.categories.get(0).title, AppSettings.getInstance().serverConfig.content.categories.get(0).key);
          }
          break;
        // The purchase call runs only after the user confirms the dialog.
        case 99:
          ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, () -> {
            billingManager.checkMonthlyPremium();
          });

          dialog.setTitle(getString(R.string.buy_monthly));
          dialog.setMessage(getString(R.string.buy_monthly_desc));
          dialog.setPositiveText(getString(R.string.buy));
          dialog.setNegativeText(getString(R.string.cancel));
          dialog.show();
          break;
        case 100:
          ConfirmDialog dialog2 = new ConfirmDialog(MainActivity.this, () -> {
            billingManager.checkOneTimePremium();
          });

          dialog2.setTitle(getString(R.string.buy_one_time));
          dialog2.setMessage(getString(R.string.buy_one_time_desc));
          dialog2.setPositiveText(getString(R.string.buy));
          dialog2.setNegativeText(getString(R.string.cancel));
          dialog2.show();
          break;
        case 0: {
          showLists();
          break;
        }

        case 1: {
          startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
          break;
        }

        case 2: {
          showDownloads();

          break;
        }

        case 5: {
          showAllMusics();
          break;
        }

        // Fetches the rating config on each click. If rating is enabled, the in-app rating dialog
        // feeds handleRating; if it is disabled, the store page opens directly. Errors are only
        // printed.
        case 3: {
          final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

          ratingDisposable = ApiClient.service.getRatingConfig(getString(R.string.lang)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if(response.rating.enabled) {
              RatingDialog t = new RatingDialog(MainActivity.this, rating -> {
                handleRating(rating, response, prefs);
              });
              t.setTitle(getString(R.string.title_rating));
              t.setMessage(response.rating.message);
              t.show();
            } else {
              openMarket(getPackageName());
            }
          }, Throwable::printStackTrace);

          break;
        }

        case 4: {
          (new ContactDialog(MainActivity.this)).show();
          break;
        }
      }
    });

    // First content: offline shows downloads, and online shows the first category or, when there
    // are none, the lists.
    if(AppSettings.getInstance().offline) {
      showDownloads();
    } else if(AppSettings.getInstance().serverConfig.content.categories.size() > 0) {
      showCategory(AppSettings.getInstance().serverConfig.content.categories.get(0).title, AppSettings.getInstance().serverConfig.content.categories.get(0).key);
    } else {
      showLists();
    }
  }

  /**
   * Shows, in this order, the optional update dialog, the forced-update dialog, the server popups
   * and, once the network reply arrives, the rating prompt. Each dialog is shown without waiting
   * for the previous one to close.
   */
  void showStartupDialogs() {
    final Config.UpdateInfo updateInfo = AppSettings.getInstance().serverConfig.content.update;
    // Needs a non-empty package name. The positive button opens that package's store page, and
    // every text and flag comes from the update block.
    if(updateInfo != null && updateInfo.packageName != null && updateInfo.packageName.length() > 0) {
      ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, () -> openMarket(updateInfo.packageName));

      dialog.setTitle(updateInfo.title);
      dialog.setMessage(updateInfo.message);
      dialog.setCancelable(updateInfo.cancelable);

      dialog.setNegativeText(updateInfo.negativeText);
      dialog.setPositiveText(updateInfo.positiveText);
      dialog.setNegativeVisible(updateInfo.showNegative);
      dialog.show();
    }

    final Config.ForceUpdate force = AppSettings.getInstance().serverConfig.content.forceUpdate;
    // 105 is this build's version code
    if(105 < AppSettings.getInstance().serverConfig.content.minVersion) {
      // The positive button opens this app's own store page. Texts, cancelability and the negative
      // button come from the forceUpdate block.
      ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, () -> openMarket(getPackageName()));

      dialog.setTitle(force.title);
      dialog.setMessage(force.message);
      dialog.setCancelable(force.cancelable);

      dialog.setNegativeText(force.negativeText);
      dialog.setPositiveText(force.positiveText);
      dialog.setNegativeVisible(force.showNegative);
      dialog.show();
    }

    final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    // Each popup's flag is keyed by its id, for example popup-7. A popup goes on when its flag is
    // unset or its frequency is anything but single, so a single popup runs at most once. The flag
    // is written before the version check, so a single popup that fails its condition is still
    // marked.
    for (final Config.Popup promo : AppSettings.getInstance().serverConfig.content.popups) {
      if(!prefs.getBoolean(String.format(Locale.getDefault(), "popup-%d", promo.id), false) || !promo.frequency.equals("single")) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(String.format(Locale.getDefault(), "popup-%d", promo.id), true);
        edit.apply();

        // Condition all always shows the popup. ge shows it when 105 is at least the version, and
        // le when the version is at least 105. For version 100, ge shows and le does not. Any
        // other operator shows nothing.
        if (promo.condition.operator.equals("all")) {
          showPromoDialog(promo);
        } else if (promo.condition.operator.equals("ge")) {
          if (105 >= promo.condition.version) {
            showPromoDialog(promo);
          }
        } else if (promo.condition.operator.equals("le")) {
          if (promo.condition.version >= 105) {
            showPromoDialog(promo);
          }
        }
      }
    }

    // downloads defaults to 0 and is reset by handleRating. A rating of -1 means no rating has
    // been stored yet.
    final int downloads = prefs.getInt("downloads", 0);
    final int rating = prefs.getInt("rating", -1);

    // Prompt rules: with no stored rating, the first message appears after more than 5 downloads.
    // A stored 0, 1, 2 or 3 asks again with the repeat message after more than 20, 15, 10 or 5
    // downloads. A stored 4 or 5 never asks again. Example: a stored 2 with 11 downloads prompts,
    // and with 10 it does not.
    ratingDisposable = ApiClient.service.getRatingConfig(getString(R.string.lang)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
      if(!response.rating.enabled) {
        return; // Rating disabled
      }
      if(rating == -1) {
        if(downloads > 5) {
          RatingDialog t = new RatingDialog(MainActivity.this, value -> handleRating(value, response, prefs));
          t.setTitle(getString(R.string.title_rating));
          t.setMessage(response.rating.message);
          t.show();
        }
      } else {
        switch (rating) {
          case 0:
            if(downloads > 20) {
              RatingDialog t = new RatingDialog(MainActivity.this, value -> {
                handleRating(value, response, prefs);
              });
              t.setTitle(getString(R.string.title_rating));
              t.setMessage(response.rating.repeatMessage);
              t.show();
            }

            break;
          case 1:
            if(downloads > 15) {
              RatingDialog t = new RatingDialog(MainActivity.this, value -> {
                handleRating(value, response, prefs);
              });
              t.setTitle(getString(R.string.title_rating));
              t.setMessage(response.rating.repeatMessage);
              t.show();
            }

            break;
          case 2:
            if(downloads > 10) {
              RatingDialog t = new RatingDialog(MainActivity.this, value -> {
                handleRating(value, response, prefs);
              });
              t.setTitle(getString(R.string.title_rating));
              t.setMessage(response.rating.repeatMessage);
              t.show();
            }

            break;
          case 3:
            if(downloads > 5) {
              RatingDialog t = new RatingDialog(MainActivity.this, value -> {
                handleRating(value, response, prefs);
              });
              t.setTitle(getString(R.string.title_rating));
              t.setMessage(response.rating.repeatMessage);
              t.show();
            }
            break;
        }
      }
    }, Throwable::printStackTrace);
  }

  /**
   * Stores the chosen stars and resets the download count to 0, so the next startup prompt waits
   * for a fresh run of downloads. One to three stars show their message with a confirm that opens
   * the contact dialog. Four and five show a single rate button leading to the store page. Any
   * other value is only stored.
   */
  private void handleRating(int rating, RatingResponse config, SharedPreferences prefs) {
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt("rating", rating);
    edit.putInt("downloads", 0);
    edit.apply();

    switch (rating) {
      case 1: {
        ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, () -> {
          (new ContactDialog(MainActivity.this)).show();
        });
        dialog.setTitle(getString(R.string.title_rating));
        dialog.setMessage(config.rating.oneStarMessage);
        dialog.show();
        break;
      }
      case 2: {
        ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, () -> {
          (new ContactDialog(MainActivity.this)).show();
        });
        dialog.setTitle(getString(R.string.title_rating));
        dialog.setMessage(config.rating.twoStarMessage);
        dialog.show();
        break;
      }
      case 3: {
        ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, () -> {
          (new ContactDialog(MainActivity.this)).show();
        });

        dialog.setTitle(getString(R.string.title_rating));
        dialog.setMessage(config.rating.threeStarMessage);
        dialog.show();
        break;
      }
      case 4: {
        ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, () -> {
          openMarket(getPackageName());
        });

        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.title_rating));
        dialog.setNegativeVisible(false);
        dialog.setPositiveText(getString(R.string.btn_rate));
        dialog.setMessage(config.rating.fourStarMessage);
        dialog.show();
        break;
      }
      case 5: {
        ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, () -> {
          openMarket(getPackageName());
        });

        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.title_rating));
        dialog.setNegativeVisible(false);
        dialog.setPositiveText(getString(R.string.btn_rate));
        dialog.setMessage(config.rating.fiveStarMessage);
        dialog.show();
        break;
      }
    }
  }

  /**
   * Tries the market scheme first. When no app handles it, the Play Store web page for the same
   * package opens instead.
   */
  private void openMarket(String appPackageName) {
    Uri uri = Uri.parse("market://details?id=" + appPackageName);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // NO_HISTORY with NEW_DOCUMENT and MULTIPLE_TASK opens the store in a separate task that is
    // not kept in history once the user leaves it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
    }
  }

  /**
   * The positive button acts on the popup's action: app treats the target as a store package, url
   * opens the target in a browser, and any other action does nothing more.
   */
  private void showPromoDialog(Config.Popup promo) {
    ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, () -> {
      if(promo.action.equals("app")) {
        openMarket(promo.target);
      } else if(promo.action.equals("url")) {
        openInBrowser(promo.target);
      }
    });

    dialog.setTitle(promo.title);
    dialog.setMessage(promo.message);
    dialog.setCancelable(promo.cancelable);

    dialog.setNegativeText(promo.negativeText);
    dialog.setPositiveText(promo.positiveText);
    dialog.setNegativeVisible(promo.showNegative);
    dialog.show();
  }

  /**
   * Listeners are attached before items are removed. Offline removes search, downloads and lists,
   * mode 0 removes only search, and every other mode wires up the search view.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_main, menu);

    MenuItem search = menu.findItem(R.id.action_search);
    MenuItem downloads = menu.findItem(R.id.action_download);
    MenuItem lists = menu.findItem(R.id.action_lists);

    downloads.setOnMenuItemClickListener(menuItem -> {
      drawerLayout.openDrawer(rightDrawer);
      return true;
    });

    lists.setOnMenuItemClickListener(menuItem -> {
      showLists();
      return true;
    });

    if(AppSettings.getInstance().offline) {
      menu.removeItem(search.getItemId());
      menu.removeItem(downloads.getItemId());
      menu.removeItem(lists.getItemId());
    } else if(AppSettings.getInstance().serverConfig.mode == 0) {
      menu.removeItem(search.getItemId());
    } else {
      SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

      if (search != null) {
        searchView = (SearchView)search.getActionView();
        // MAX_VALUE lets the expanded search view span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.search_hint));
      }

      if (searchView != null) {
        if (searchManager != null) {
          // Searchable info points the view at this activity, and onNewIntent handles the
          // ACTION_SEARCH intents that submitted queries produce.
          searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setIconified(true);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
          // Returning true marks the highlight as handled, so the highlighted row is not copied
          // into the box.
          @Override public boolean onSuggestionSelect(int position) {
            return true;
          }

          // Reads the query column of the tapped row and submits it, which follows the same path
          // as a typed search.
          @Override public boolean onSuggestionClick(int position) {
            Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
            cursor.moveToPosition(position);
            CharSequence value = cursor.getString(cursor.getColumnIndex("query"));
            searchView.setQuery(value, true);
            return true;
          }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
          // Every change cancels the previous request. Only queries longer than 3 characters fetch
          // suggestions, so abcd fetches and abc clears the list. Each result becomes a row whose
          // _id is its index.
          @Override public boolean onQueryTextChange(String s) {
            if (searchDisposable != null && !searchDisposable.isDisposed()) {
              searchDisposable.dispose();
            }

            if(s.length() > 3) {
              searchDisposable = ApiClient.getSuggestions(s, getString(R.string.lang)).subscribe(strings -> {
                MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "query"});
                for (int i = 0; i < strings.size(); i++) {
                  cursor.addRow(new Object[]{i, strings.get(i)});
                }

                suggestionsAdapter.swapCursor(cursor);
              }, Throwable::printStackTrace);
            } else {
              suggestionsAdapter.swapCursor(emptySuggestionsCursor);
            }

            // Returning false leaves the view's default text handling in place.
            return false;
          }

          @Override public boolean onQueryTextSubmit(String s) {

            // Returning false leaves submission to the searchable setup, which ends in
            // onNewIntent.
            return false;
          }
        });
      }
    }

    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * Code 1 is the code showDownloads and showAllMusics pass to Permissions.check. An empty result
   * counts as denied, and the first entry that was not granted turns the result to denied. A
   * stored player state is launched once and then cleared.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    switch (requestCode) {
      case 1: {
        // If request is cancelled, the result arrays are empty.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
          if(grantResult != PackageManager.PERMISSION_GRANTED) {
            granted = false;
            break;
          }
        }

        if (granted) {
          // Run the action that was waiting for the permission
          if (AppSettings.getInstance().playerState != null) {
            PlayerLauncher.launch(AppSettings.getInstance().playerState, this);
            AppSettings.getInstance().playerState = null;
          }
        } else {
          Toast.makeText(this, getString(R.string.permissions), Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  /**
   * Only search intents are handled. The query opens a results fragment before the search box is
   * reset.
   */
  @Override protected void onNewIntent(Intent intent) {
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      showSearchResults(query);

      // Clear the text in the search view just in case the query exists in search box
      searchView.setQuery("", false);

      // Prevents search view to show again
      searchView.setIconified(true);
    }

    super.onNewIntent(intent);
  }

  /**
   * Cancels any pending rating or suggestion request and stops receiving menu events.
   */
  @Override protected void onDestroy() {
    super.onDestroy();

    if(ratingDisposable != null && !ratingDisposable.isDisposed()) {
      ratingDisposable.dispose();
    }

    if(searchDisposable != null && !searchDisposable.isDisposed()) {
      searchDisposable.dispose();
    }

    MenuEvents.unregister();
  }

  /**
   * Shows the selected item's id as a toast before the default handling runs.
   */
  @Override public boolean onContextItemSelected(MenuItem item) {
    Toast.makeText(this, String.valueOf(item.getItemId()), Toast.LENGTH_SHORT).show();
    return super.onContextItemSelected(item);
  }

  /**
   * Back closes the right drawer first, then the left, and asks to exit only when neither is open.
   */
  @Override public void onBackPressed() {
    if(drawerLayout.isDrawerOpen(rightDrawer)) {
      drawerLayout.closeDrawer(rightDrawer);
    } else if(drawerLayout.isDrawerOpen(leftDrawer)) {
      drawerLayout.closeDrawer(leftDrawer);
    } else {
      ConfirmDialog dialog = new ConfirmDialog(this, this::finish);
      dialog.setTitle(getString(R.string.exit_title));
      dialog.setMessage(getString(R.string.exit_message));
      dialog.setPositiveText(getString(R.string.btn_yes));
      dialog.setNegativeText(getString(R.string.btn_no));
      dialog.show();
    }
  }

  /// MAIN ACTIONS ///

  public void showDownloads() {
    // Does nothing unless Permissions.check passes with code 1. When it passes, both drawers close
    // and the downloaded-items list replaces the current fragment.
    if(Permissions.check(this, 1)) {
      drawerLayout.closeDrawer(leftDrawer);
      drawerLayout.closeDrawer(rightDrawer);
      setTitle(getString(R.string.musics));
      InfoItemsFragment itemsFragment = new InfoItemsFragment(InfoItemsFragment.Source.DOWNLOADED);
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.replace(fragmentContainer.getId(), itemsFragment);
      fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      fragmentTransaction.commit();
    }
  }

  public void showAllMusics() {
    // Same flow as showDownloads, but with the ALL source and the all-musics title.
    if(Permissions.check(this, 1)) {
      drawerLayout.closeDrawer(leftDrawer);
      drawerLayout.closeDrawer(rightDrawer);
      setTitle(getString(R.string.musics_all));
      InfoItemsFragment itemsFragment = new InfoItemsFragment(InfoItemsFragment.Source.ALL);
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.replace(fragmentContainer.getId(), itemsFragment);
      fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      fragmentTransaction.commit();
    }
  }

  public void showLists() {
    // Needs no permission and closes only the left drawer.
    drawerLayout.closeDrawer(leftDrawer);
    setTitle(R.string.lists);
    ListsFragment itemsFragment = new ListsFragment();
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(fragmentContainer.getId(), itemsFragment);
    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    fragmentTransaction.commit();
  }

  public void showCategory(String name, String category) {
    // Clears search focus and cancels pending suggestions before switching, so no suggestion reply
    // arrives on top of the new list.
    if (searchView != null) {
      searchView.clearFocus();
    }

    if (searchDisposable != null && !searchDisposable.isDisposed()) {
      searchDisposable.dispose();
    }

    drawerLayout.closeDrawer(leftDrawer);
    setTitle(name);
    InfoItemsFragment itemsFragment = new InfoItemsFragment(category, name);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(fragmentContainer.getId(), itemsFragment);
    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    fragmentTransaction.commit();
  }

  public void showSearchResults(String query) {
    // Clear focus of the search view when it comes back
    if (searchView != null) {
      // Same steps as showCategory, but the fragment and the title are both built from the query.
      searchView.clearFocus();
    }

    if (searchDisposable != null && !searchDisposable.isDisposed()) {
      searchDisposable.dispose();
    }

    drawerLayout.closeDrawer(leftDrawer);
    setTitle(query);
    InfoItemsFragment itemsFragment = new InfoItemsFragment(query);
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    fragmentTransaction.replace(fragmentContainer.getId(), itemsFragment);
    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    fragmentTransaction.commit();
  }

  // —————————————————————————————————————————————————————————————————————————————————————————————————
  // Menu events
  // —————————————————————————————————————————————————————————————————————————————————————————————————

  @Override public void onSearchSelected(String query) {
    // Menu events reuse the paths that the search view and the drawer use.
    showSearchResults(query);
  }

  @Override public void onCategorySelected(String name, String category) {
    showCategory(name, category);
  }

  @Override public void openRightDrawer() {
    drawerLayout.openDrawer(rightDrawer);
  }
  
  @Override public Intent createPlayerIntent() {
    // The player binding targets the BackgroundPlayer service.
    return new Intent(this, BackgroundPlayer.class);
  }

  @Override public void detachPlayer() {
    // player comes from the base activity. Only a BackgroundPlayer LocalBinder can attach or
    // detach this activity, and any other binder is ignored.
    if (player != null && player instanceof BackgroundPlayer.LocalBinder) {
      ((BackgroundPlayer.LocalBinder)player).detach(this);
    }
  }

  @Override public void attachPlayer() {
    if (player != null && player instanceof BackgroundPlayer.LocalBinder) {
      ((BackgroundPlayer.LocalBinder)player).attach(this);
    }
  }


  private void openInBrowser(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // NEW_TASK opens the browser in its own task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // Prefer Chrome, fall back to any browser
    intent.setPackage("com.android.chrome");
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      intent.setPackage(null);
      startActivity(intent);
    }
  }

  /**
   * Counts calls and shows an ad once every interval plus one calls. With interval 3, calls move
   * the counter 0 to 1, 2, 3, and the fourth call sees 3 >= 3, shows the ad and resets to 0. Type
   * url opens the configured link in a browser; otherwise the popup interstitial is loaded and
   * shows itself when ready.
   */
  public void maybeShowAd() {
    // The initialized flag is set by billing status 0, and while it is set no ad is shown or
    // counted.
    if(AppSettings.getInstance().initialized){
      return;
    }

    final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    long showedCount = prefs.getLong("showed_ad_count", 0);

    SharedPreferences.Editor edit = prefs.edit();
    // When no ad is configured, or billing has not yet answered and the popup ad does not exist,
    // the counter stays at the interval, so every later call tries again.
    if(showedCount >= AppSettings.getInstance().serverConfig.ads.interval){
      if(AppSettings.getInstance().serverConfig.ads.type != null && AppSettings.getInstance().serverConfig.ads.type.equals("url")) {
        if (AppSettings.getInstance().serverConfig.ads.url != null && AppSettings.getInstance().serverConfig.ads.url.trim().length() > 0) {
          openInBrowser(AppSettings.getInstance().serverConfig.ads.url);
          edit.putLong("showed_ad_count", 0);
        }
      } else if(popupAd != null && AppSettings.getInstance().serverConfig.ads.popupId != null && AppSettings.getInstance().serverConfig.ads.popupId.length() > 0) {
        popupAd.loadAd(new AdRequest.Builder().build());
        edit.putLong("showed_ad_count", 0);
      }
    }else{
      edit.putLong("showed_ad_count", showedCount + 1);
    }

    // A single apply writes either the reset or the increment.
    edit.apply();
  }
}
