/*
 * Runs the TV main screen: it tracks the current Section, swaps section, asset, playlist and
 * overlay fragments into the layout containers, and sends playback either to linear playback in
 * the header (sectionNavigator.playLinear) or to a separate PlaybackActivity. Most work goes
 * through transactions built with e.n.b.a on G(), through the PlayerController from
 * App.instance.components, and through the NavigationViewModel whose observers onCreate attaches.
 * State shared across methods includes currentSection, the offline flag paired with
 * connectivityState, and the pendingSectionReselect and fragmentsReset flags that
 * onResetAllSections sets and that onSectionReselected and onResume consume. onCreate must run
 * first, since it creates the view models, PermissionHelper and header views the other methods
 * use; it leaves for SplashActivity when the app is not initialized. Back presses pass through
 * layered handling in onBackPressed, ending in focus recovery or an OpenMenuEvent.
 */
package com.prinorix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;

import com.prinorix.app.App;
import com.prinorix.playback.PlaybackActivity;
import com.prinorix.storage.DownloadCompletedEvent;
import com.sydevan.tv.R;

import common.section.SectionUtils;

import e.n.b.b0;
import e.n.b.k0;
import e.q.n_2;

import f.i.a.a.a.e.h_2;
import f.i.a.a.a.f_2;
import f.o.a.a.i_2;

import h.a.i0.g_2;
import h.a.j0.d0;
import h.a.j0.e2;
import h.a.j0.q1;
import h.a.j0.q2;
import h.a.j0.s2;
import h.a.s;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import o.b.a.l_2;

import org.greenrobot.eventbus.ThreadMode;

import tv.codes.ads.ServerSideAdManager;
import tv.codes.analytics.AnalyticsImpl;
import tv.codes.analytics.PageTracker;
import tv.codes.analytics.SessionTracker;
import tv.codes.billing.BillingManager;
import tv.codes.billing.EndConnectionAction;
import tv.codes.channels.tv.ChannelUpdater;
import tv.codes.core.ActivityLifecycleAdapter;
import tv.codes.core.AppValues;
import tv.codes.core.di.AppComponents;
import tv.codes.data.DataRepository;
import tv.codes.data.SectionIdPredicate;
import tv.codes.data.messages.MessageCenter;
import tv.codes.data.model.Config;
import tv.codes.data.model.Dialogs;
import tv.codes.data.model.Endpoint;
import tv.codes.data.model.Navigation;
import tv.codes.data.model.Section;
import tv.codes.data.model.Settings;
import tv.codes.data.model.TenantSettings;
import tv.codes.data.navigation.NavigationFragment;
import tv.codes.data.navigation.Navigator;
import tv.codes.download.recording.PermissionHelper;
import tv.codes.download.recording.RecordingPermissionGrantedAction;
import tv.codes.download.recording.StoragePermissionGrantedAction;
import tv.codes.events.ClearBadgeEvent;
import tv.codes.events.ConnectivityChangedEvent;
import tv.codes.events.ErrorDialogEvent;
import tv.codes.events.RadioButtonRefreshEvent;
import tv.codes.events.ResetSectionsEvent;
import tv.codes.events.ShowMessageEvent;
import tv.codes.events.VideoOpenedEvent;
import tv.codes.events.menu.OpenMenuEvent;
import tv.codes.events.menu.UpdateToolbarEvent;
import tv.codes.home.HomeController;
import tv.codes.model.Asset;
import tv.codes.model.AssetType;
import tv.codes.model.PlaylistItem;
import tv.codes.model.Video;
import tv.codes.model.message.InboxMessage;
import tv.codes.network.ApiClient;
import tv.codes.network.ApiService;
import tv.codes.network.ApiServiceImpl;
import tv.codes.network.connectivity.ConnectionState;
import tv.codes.network.connectivity.ConnectivityMonitor;
import tv.codes.network.request.ApiRequest;
import tv.codes.network.request.EmptyCallback;
import tv.codes.omsdk.OmsdkEnabledMapper;
import tv.codes.omsdk.OmsdkManager;
import tv.codes.parental.ParentalConsentManager;
import tv.codes.radio.RadioPlayer;
import tv.codes.ui.AdsKeyPredicate;
import tv.codes.ui.AdsSlotPredicate;
import tv.codes.ui.AssetDetailsMapper;
import tv.codes.ui.BackgroundUrlMapper;
import tv.codes.ui.CloseMenuAction;
import tv.codes.ui.ColorDrawableMapper;
import tv.codes.ui.CurrentVideoObserver;
import tv.codes.ui.DpToPxMapper;
import tv.codes.ui.EntryVideoMapper;
import tv.codes.ui.ExitAppListener;
import tv.codes.ui.FindContentFocusView;
import tv.codes.ui.FindContentFragment;
import tv.codes.ui.FindMenuDrawerFocusView;
import tv.codes.ui.FindMenuDrawerFragment;
import tv.codes.ui.FindMenuFocusView;
import tv.codes.ui.FindMenuFragment;
import tv.codes.ui.FindSearchFragment;
import tv.codes.ui.FindTvMenuFocusView;
import tv.codes.ui.FindTvMenuFragment;
import tv.codes.ui.FragmentViewMapper;
import tv.codes.ui.HasBackStackPredicate;
import tv.codes.ui.IsInitializedMapper;
import tv.codes.ui.IsMenuFragmentPredicate;
import tv.codes.ui.IsMenuVisibleMapper;
import tv.codes.ui.IsSearchVisiblePredicate;
import tv.codes.ui.IsVideoEntryPredicate;
import tv.codes.ui.LinearEventObserver;
import tv.codes.ui.LoginCallback;
import tv.codes.ui.MainViewModel;
import tv.codes.ui.MoatSettingPredicate;
import tv.codes.ui.PlaybackControlFragment;
import tv.codes.ui.RadioButtonUpdater;
import tv.codes.ui.RadioIconClickListener;
import tv.codes.ui.SectionEventObserver;
import tv.codes.ui.SectionRestorer;
import tv.codes.ui.ShadowHeightMapper;
import tv.codes.ui.TagEqualsPredicate;
import tv.codes.ui.TermsAcceptListener;
import tv.codes.ui.TermsExitListener;
import tv.codes.ui.TopBackStackEntryMapper;
import tv.codes.ui.UserSectionOpener;
import tv.codes.ui.asset.episode.DefaultEpisodeAssetFragment;
import tv.codes.ui.asset.episode.EpisodeAssetFragment;
import tv.codes.ui.asset.episode.LegacyEpisodeAssetFragment;
import tv.codes.ui.asset.episode.TabletEpisodeAssetFragment;
import tv.codes.ui.helper.background.BackgroundTransitionHelper;
import tv.codes.ui.helper.update.AppUpdateChecker;
import tv.codes.ui.layout.PlayerController;
import tv.codes.ui.layout.TvPlayerController;
import tv.codes.ui.main.AskLaterOptOutListener;
import tv.codes.ui.main.BaseMainActivity;
import tv.codes.ui.main.ContinueOptOutListener;
import tv.codes.ui.main.DeclineOptOutListener;
import tv.codes.ui.main.SectionFragment;
import tv.codes.ui.main.ToolbarFragment;
import tv.codes.ui.main.UpdateListener;
import tv.codes.ui.main.section.DeepLinkSectionFragment;
import tv.codes.ui.main.section.SectionPageFragment;
import tv.codes.ui.main.section.SectionPagerAdapter;
import tv.codes.ui.main.section.SectionPagerFragment;
import tv.codes.ui.message.MessageFragment;
import tv.codes.ui.playlist.AddToPlaylistFragment;
import tv.codes.ui.web.WebViewFragment;
import tv.codes.ui.web.account.AccountWebFragment;
import tv.codes.update.EndSessionTask;
import tv.codes.update.UpdateManager;
import tv.codes.update.VersionCheckRunnable;
import tv.codes.update.VersionCheckTask;
import tv.codes.user.TenantSettingsLiveData;
import tv.codes.user.UserManager;
import tv.codes.util.ChannelUpdateAgeMapper;
import tv.codes.util.IsChannelUpdateDueMapper;
import tv.codes.util.Prefs;
import tv.codes.util.UiUtils;
import tv.codes.video.FullscreenPlayerFragment;
import tv.codes.video.ads.insertion.AdInsertionManager;
import tv.codes.video.header.TvVideoHeaderFragment;
import tv.codes.video.header.VideoHeaderFragment;
import tv.codes.viewmodel.main.NavigationViewModel;

/**
 * Besides being the PlayerController host and the PermissionHelper listener, the activity is a
 * b0.m_2: onStart adds it to G().l and onStop removes it, so K() is called back only while the
 * activity is started.
 */
public class CODESMainActivity extends BaseMainActivity implements PlayerController.Host, PermissionHelper.Listener, b0.m_2 {

    /**
     * Passed to playbackFragment.selectItem when the connection comes back and when onResume
     * rebuilds after a section reset.
     */
    public static final int DEFAULT_FLAGS = 0;

    public BackgroundTransitionHelper backgroundTransitions;
    /**
     * The last connection state this activity acted on. onCreate sets it to UNDEFINED, onPause
     * records the monitor's state, and onResume calls updateConnectivityState only when the
     * monitor reports something different.
     */
    public ConnectionState connectivityState;
    public HomeController homeController;
    public PermissionHelper permissionHelper;
    public Section currentSection;
    /**
     * Set in onCreate from whether the Navigator stack is empty; the first onResume that sees it
     * true clears it and refreshes MessageCenter once.
     */
    public boolean refreshOnResume;
    public AlertDialog offlineDialog;
    /**
     * Read from settings in onCreate (false when the setting is absent); on non-tablets it chooses
     * LegacyEpisodeAssetFragment over DefaultEpisodeAssetFragment.
     */
    public boolean legacyAssetsEnabled;
    /**
     * When true and the back stack is empty, a back press asks the controller to exit fullscreen
     * before any other handling.
     */
    public boolean fullscreenMode;
    public PlaybackControlFragment playbackFragment;
    public View videoHeaderView;
    public View headerShadowView;
    public VideoHeaderFragment videoHeaderFragment;
    public AdInsertionManager adManager;
    public MainViewModel viewModel;
    public NavigationViewModel sectionNavigator;

    /**
     * Starts true so that the first non-offline state always runs the online branch of
     * updateConnectivityState, which removes any "offline" fragment.
     */
    public boolean offline = true;
    /**
     * Forces the next onSectionReselected to rebuild the section through onSectionSelected instead
     * of navigating back inside it; onResetAllSections sets it and onSectionReselected clears it.
     */
    public boolean pendingSectionReselect = false;
    public final Handler mainHandler = new Handler();

    /**
     * Set by onResetAllSections after section fragments are dropped; the next onResume clears it,
     * re-attaches the controller and reselects the playback item.
     */
    public boolean fragmentsReset = false;

    /**
     * Registered with the Application in onCreate and unregistered in onDestroy; onResume reads
     * its returnedFromBackground flag to decide whether the session has gone stale.
     */
    public final CODESMainActivity.ActivityCounter activityTracker = new CODESMainActivity.ActivityCounter();
    /**
     * Kept so onDestroy can remove the same listener instance from AppUpdateChecker that onCreate
     * added.
     */
    public UpdateListener updateListener;

    /**
     * Both the "linear" tag and the tenant's linear switch are required; this choice sends
     * openVideo either into header playback or to PlaybackActivity.
     */
    public static boolean isLinearEpisode(Video episode) {
        return episode.hasTag("linear") && TenantSettingsLiveData.instance.isLinearEnabled();
    }

    @Override
    public void syncControllerState() {
        getPlayerController().syncState();
    }

    /**
     * Counts started activities across the whole application through the lifecycle callbacks. For
     * example, if PlaybackActivity starts before this activity stops, the count is 2 when this one
     * stops, so returnedFromBackground stays false.
     */
    public static class ActivityCounter extends ActivityLifecycleAdapter {

		public int startedCount = 0;
		public boolean returnedFromBackground = false;

		@Override
		public void onActivityStarted(Activity activity) {
			super.onActivityStarted(activity);
			startedCount++;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			super.onActivityStopped(activity);
			// startedCount is read before the decrement, so a value of 1 here means the main
			// activity stopped while no other start was still counted. onResume reads and clears
			// this flag once.
			if (activity instanceof CODESMainActivity && startedCount == 1) {
				returnedFromBackground = true;
			}
			startedCount--;
		}
	}

	/**
	 * Called back after a back stack change. When G().K() reaches 0 (the same test
	 * isBackStackEmpty uses), no fullscreen player sits in rootLayout, no mini player is shown and
	 * the current section is a live section, linear playback is shown again, for example after the
	 * last asset overlay is popped.
	 */
	@Override
	public void K() {
		p.a.a.d.a("onBackStackChanged: %s", G().K());
		if (G().K() == 0){
			if (!(G().H(R.id.rootLayout) instanceof FullscreenPlayerFragment) && !Navigator.isMiniPlayerShown()) {
				// A null currentSection passes a null id to isLiveSection.
				if (TenantSettingsLiveData.instance.isLiveSection(currentSection != null ? currentSection.getId() : null)) {
					sectionNavigator.showLinear();
				}
			}
		}
	}


	/**
	 * Overridden with an empty body, so no superclass handling runs when the content view changes.
	 */
	@Override
	public void onContentChanged() {
	}

	/**
	 * Uses a single transaction on G() that targets rootLayout; an unnamed back stack entry is
	 * added only when addToBackstack is true. The tag parameter is not passed on here, unlike in
	 * replaceRootFragment.
	 */
	public void replaceRoot(Fragment f,  boolean addToBackstack, String tag) {
		e.n.b.a ft = new e.n.b.a(G());
		ft.h(R.id.rootLayout, f, null, 1);
		if (addToBackstack) {
			ft.d(null);
		}
		ft.f();
	}


	/**
	 * With animation the fragment goes through ft.j with the tag; otherwise ft.b is used without
	 * one. The tag becomes the back stack name only when addToBackStack is true. After committing,
	 * the header height is set to 0 and the shadow is hidden, so the content takes the header's
	 * space.
	 */
	public void showContentFragment(Fragment f, String tag, boolean addToBackStack, boolean animation){

		e.n.b.a ft = new e.n.b.a(G());

		if(animation){
			ft.j(R.id.content_layout, f, tag);
		} else {
			ft.b(R.id.content_layout, f);
		}

		if(addToBackStack) {
			ft.d(tag);
		}
		ft.e();
		videoHeaderView.getLayoutParams().height = 0;
		if(headerShadowView!=null){
			headerShadowView.setVisibility(View.GONE);
		}
	}

	public final boolean isBackStackEmpty() {
		return G().K() == 0;
	}

	/**
	 * Depth is measured inside the current section fragment first (its Z().K()) and falls back to
	 * G().K() when that is 0 or no section fragment is found. For example, two child entries in
	 * the section give 2, while none in the section and one at activity level give 1.
	 */
	public int getBackStackDepth() {
		int depth = 0;
		if(currentSection!=null && currentSection.getTag()!=null){
			Fragment sectionFragment = G().I(currentSection.getTag());
			if(sectionFragment!=null){
				depth =sectionFragment.Z().K();
			}
		}
		if(depth==0) {
			return G().K();
		}
		return depth;

	}

	/**
	 * Fetched from App.instance.components on every call rather than cached in a field.
	 */
	public final PlayerController getPlayerController() {
		return App.instance.components.getPlayerController();
	}

	/**
	 * The asset overlay is closed first so it does not stay on top of the new section; the
	 * selection is then published to the view model before the controller is told.
	 */
	public void showSection(final Section section){
		closeFragment("BaseAssetsFragment");
		viewModel.selectedSection.i(section);
		getPlayerController().showSection(section);
	}

	@Override
	public void refreshController() {
		getPlayerController().refresh();
	}

	/**
	 * Clears the section fragment's own child entries through c0(null, -1, 1) before anything
	 * else, then closes any asset overlay. User sections open the layout from UserManager through
	 * UserSectionOpener only when one is present; every other section goes to the controller
	 * together with deeplinkId.
	 */
	public void openSection(Section section, int deeplinkId) {

		if(section.getTag()!=null){
			Fragment sectionFragment = G().I(section.getTag());
			if(sectionFragment!=null){
				sectionFragment.Z().c0(null, -1, 1);
			}
		}
		closeFragment("BaseAssetsFragment");

		if(section.isUserSection()){
			p.a.a.d.a("openUserSectionAsLayout");

			s userSectionLayout = UserManager.instance.getUserSectionLayout();
			UserSectionOpener opener = new UserSectionOpener(this);
			Object layout = userSectionLayout.a;
			if (layout != null) {
				opener.accept(layout);
			}
		} else {
			getPlayerController().openSection(section, deeplinkId);
		}
	}

	@Override
	public void resetController() {
		getPlayerController().reset();
	}

	/**
	 * Sections with no required services (null or empty list) always pass. Otherwise the required
	 * service ids are collected into a set and checked with the service access component. A
	 * logged-in user without access gets false, plus the premium dialog when showErrorDialog is
	 * true. A guest with a non-empty section id and showErrorDialog true gets false after the
	 * section id is stored as a pending "section" param and navigation to "loginregister" starts.
	 * In every other case true is returned.
	 */
	public boolean isSectionAccessible(Section section, boolean showErrorDialog){
		if(section!=null && section.getRequiredServices()!=null && section.getRequiredServices().size()>0) {

			// The stream chain below turns the required services list into the Set handed to
			// hasAccess.
			q2 servicesStream = i_2.h0(section.getRequiredServices());
			h.a.j0.i_2 toSet = d0.d();
			q2 uniqueServicesStream = i_2.h0((Set) ((e2) servicesStream).f(toSet));
			g_2 toHashSet = (g_2<List, HashSet>) HashSet::new;
			q2 hashSetStream = ((e2) uniqueServicesStream).E(toHashSet);
			h.a.j0.i_2 collectToSet = d0.d();
			Set availableServices = (Set) ((e2) hashSetStream).f(collectToSet);

			if (!App.instance.components.getServiceAccess().hasAccess(availableServices)) {
				if(UserManager.isLoggedIn()) {
					if (showErrorDialog) {
						Dialogs.showInfoDialog(this, getResources().getString(R.string.download_premiumonly_title), getResources().getString(R.string.rendition_locked));
					}

					return false;
				}
				if(!section.getId().isEmpty() && showErrorDialog){
					Navigator.putPendingParam("section", section.getId());
					Navigator.navigateTo("loginregister");
					return false;
				}
			}
		}
		return true;
	}

	// true when the top back stack entry carries the given name
	public boolean hasFragment(String name) {
		return s.h(G())
			.a(HasBackStackPredicate.INSTANCE)
			.f(TopBackStackEntryMapper.INSTANCE)
			.f(b0.j_2::getName)
			.a(new TagEqualsPredicate(name))
			.e();
	}

	// EVENT BUS

	@l_2(threadMode = ThreadMode.MAIN)
	public void clearNotificationBadge(ClearBadgeEvent e) {
		getPlayerController().clearNotificationBadge();
	}

	public boolean isSectionContentShowing(){
		return G().H(R.id.section_content) instanceof EpisodeAssetFragment;
	}

	/**
	 * The api service is cast to ApiServiceImpl, so any other implementation would throw
	 * ClassCastException. The login request goes out with four null arguments, and its result is
	 * handled by a LoginCallback bound to this activity.
	 */
	public void showLoginDialog(){
		Objects.requireNonNull((AnalyticsImpl) App.instance.components.getAnalytics());
		ApiService apiService = App.instance.components.apiService;
		LoginCallback callback = new LoginCallback(this);
		((ApiServiceImpl) apiService).requestLogin(null, null, null, null, callback);
	}

    /**
     * Acts only on a real transition, or on any state while connectivityState is still UNDEFINED.
     * Example: after onCreate, offline is true and the state is UNDEFINED. A first ONLINE sets
     * offline to false, removes the "offline" fragment and reselects the playback item. A later
     * OFFLINE shows the dialog. A second OFFLINE with a defined state does nothing.
     */
    public final void updateConnectivityState(ConnectionState state) {
		ConnectionState undefined = ConnectionState.UNDEFINED;
		if(state != ConnectionState.OFFLINE){
			p.a.a.b log = p.a.a.d;
			log.a("goToOnline");
			if(offline || connectivityState == undefined){
				log.a("Online");
				offline = false;
				removeFragment("offline");
				if(playbackFragment!=null){
					playbackFragment.selectItem(DEFAULT_FLAGS);
				}
			}

			// The dialog is cancelled for any non-offline state, even one that is not a
			// transition, so it never outlives a return to connectivity.
			if(offlineDialog!=null){
				offlineDialog.cancel();
				offlineDialog = null;
			}
		} else {
			p.a.a.b log = p.a.a.d;
			log.a("goToOffline");
			if(!offline || connectivityState == undefined){
				log.a("Offline");
				offline = true;

				// The dialog cannot be cancelled and its only button is the exit listener, so
				// leaving it depends on connectivity coming back or on exiting the app.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(R.string.offline);
				alertDialog.setMessage(R.string.offline_tv);
				alertDialog.setPositiveButton(R.string.exit, ExitAppListener.INSTANCE);
				alertDialog.setCancelable(false);

				offlineDialog = alertDialog.create();
				offlineDialog.show();
			}
		}
	}

    /**
     * Pops only when the tag names the top back stack entry and G().E is false. The boolean result
     * tells callers such as openVideo and onBackPressed whether anything was closed.
     */
    public boolean closeFragment(String tag) {
		if(hasFragment(tag) && !G().E ) {
			G().b0();
			return true;
		}
		return false;
	}

    /**
     * When back stack depth is above zero, the current section fragment's child entries are popped
     * through o_2(null, -1, 1), but only when v0() is true. At the section root, the current pager
     * page is scrolled back to position 0 when it is scrolled down; otherwise focus goes to its
     * first item. Repeated presses therefore scroll to the top first and then move focus.
     */
    public void handleBackNavigation() {
		if(getBackStackDepth()>0){
			if (currentSection!=null && currentSection.getTag() != null) {
				Fragment sectionFragment = G().I(currentSection.getTag());
				if(sectionFragment!=null){
					if (sectionFragment.v0()) {
						b0 childFragmentManager = sectionFragment.Z();
						childFragmentManager.A(
							childFragmentManager.new o_2(null, -1, 1), false);
					}
				}
			}
		} else {
			if (currentSection!=null && currentSection.getTag() != null) {
				Fragment sectionFragment = G().I(currentSection.getTag());

				// Only the first child fragment is checked, and the page-reset handling applies
				// only when that child is a SectionPagerFragment whose pager uses a
				// SectionPagerAdapter.
				if (sectionFragment!=null && !sectionFragment.Z().N().isEmpty()) {
					Fragment childFragment = (Fragment) sectionFragment.Z().N().get(0);

					if (childFragment instanceof SectionPagerFragment) {
						SectionPagerFragment pagerFragment = (SectionPagerFragment) childFragment;

						ViewPager viewPager = pagerFragment.viewPager;
						if (viewPager != null &&
							viewPager.getAdapter() instanceof SectionPagerAdapter) {

							SectionPagerAdapter adapter = (SectionPagerAdapter) pagerFragment
								.viewPager.getAdapter();
							int currentPosition = pagerFragment.viewPager
								.getCurrentItem();

							// adapter.pages may hold no page for the current position, which is
							// why currentPage is null-checked.
							SectionPageFragment currentPage = adapter.pages.get(
								currentPosition);

							if (currentPage != null) {
								ViewGroup recyclerView = currentPage.recyclerView;
								if (recyclerView != null &&
									recyclerView.getChildCount() > 0 &&
									currentPage.recyclerView.computeVerticalScrollOffset() > 0) {
									currentPage.recyclerView.n0(0);
								} else {
									currentPage.focusFirstItem();
								}

							}
						}
					}
				}
			}
		}
	}

	// when update is needed
	@Override
	@SuppressLint("RestrictedApi")
    public void updateToolbars(){
		if(G().N()!=null){
			for (Fragment f : G().N()) {
				if(f instanceof ToolbarFragment){
					((ToolbarFragment) f).updateToolbar();
				}
			}
		}
	}

	/**
	 * A full rebuild through onSectionSelected happens when there is no current section, its
	 * fragment is missing, the controller is not a TvPlayerController or the section is not in its
	 * expandedSections, or a reset has already set pendingSectionReselect. Otherwise the press
	 * acts as back navigation inside the section, and one activity-level entry is popped when the
	 * stack is not empty.
	 */
	public void onSectionReselected(final Section section, final int deeplinkId) {
		p.a.a.d.a("onSectionReSelected %s", section);
		if(currentSection==null ||
			G().I(currentSection.getTag())==null ||
			!(getPlayerController() instanceof TvPlayerController &&
			currentSection!=null &&
			((TvPlayerController) getPlayerController()).expandedSections.contains(currentSection))) {

			pendingSectionReselect = true;
		}

		if(pendingSectionReselect){
			pendingSectionReselect = false;
			// IllegalStateException from the fragment transaction is swallowed, so a failed
			// rebuild leaves the old section on screen with the flag already cleared.
			try{
				onSectionSelected(section, deeplinkId);
			} catch (IllegalStateException ignored){
				// sometimes unable to show fragment, gracefully ignore this
			}
		} else {
			handleBackNavigation();

			if(!isBackStackEmpty()){
				G().Z();
			}
		}
	}


	/**
	 * When MessageCenter holds messages for the section, a "messages" request with the section id
	 * as "context" is sent and its reply ignored. A section without a deep link becomes
	 * currentSection: on-demand sections stop linear playback, live sections show it, the previous
	 * section fragment goes through ft.i, and the new one is reused by tag or created as a
	 * SectionFragment. A section with a deep link only opens that link, and only when it is
	 * accessible.
	 */
	public void onSectionSelected(Section section, int deeplinkId) {
		p.a.a.b log = p.a.a.d;
		log.a("onSectionSelected %s", section.getId());

		if (MessageCenter.getInstance().hasMessages(section.getId())) {
			MessageCenter messageCenter = MessageCenter.getInstance();
			String sectionId = section.getId();
			Objects.requireNonNull(messageCenter);
			ApiServiceImpl api = (ApiServiceImpl) App.instance.components.apiService;
			Endpoint endpoint = api.endpoints.find("messages");
			ApiRequest request = api.requestFactory.createRequest(endpoint);
			request.params.put("context", String.valueOf(sectionId));
			EmptyCallback callback = new EmptyCallback();
			api.prepareRequest("messages", request);
			api.requestFactory.execute(request, callback);
		}

		Objects.requireNonNull(App.instance.components.getAdsProvider());

		// "-" stands for no current section, so oldFragment stays null unless some fragment
		// carries that tag.
		String oldSectionId = currentSection != null ? currentSection.getTag() : "-";
		// Looked up before currentSection is reassigned below, so it refers to the section being
		// left.
		Fragment oldFragment = G().I(oldSectionId);

		if(TextUtils.isEmpty(section.getDeepLink())) {
			currentSection = section;
			viewModel.selectedSection.i(section);

			NavigationViewModel navigator = this.sectionNavigator;
			navigator.selectSection(section);

			if(SectionUtils.isOnDemand(section)) {
				navigator.stopLinear();
			} else if(TenantSettingsLiveData.instance.isLiveSection(section.getId())) {
				navigator.showLinear();
			}

			if (!G().E) {
				G().c0(null, -1, 1);
			}
			// Looked up after the G().c0 call above, using the newly assigned section's tag.
			Fragment f = G().I(currentSection.getTag());

			e.n.b.a ft = new e.n.b.a(G());
			log.f("new section fragment loading: %s", currentSection.getTag());
			if (oldFragment!=null) {
				log.f("hiding %s", oldFragment);
				ft.i(oldFragment);
			}

			if (f!=null) {
				log.f("showing %s", f);

				// deepLinkId is always stored on a reused deep link section fragment, but
				// openDeepLink runs only for a non-zero id, so 0 means "just show the section".
				if (f instanceof DeepLinkSectionFragment) {
					DeepLinkSectionFragment fragment = (DeepLinkSectionFragment) f;
					fragment.deepLinkId = deeplinkId;
					if (deeplinkId != 0) {
						fragment.openDeepLink();
					}
				}

				b0 attachedManager = f.D;
				// Reusing a section fragment requires that it is not attached elsewhere: the
				// transaction fails when f.D is set and differs from ft.q, and otherwise the
				// fragment is queued with op 5.
				if (attachedManager != null && attachedManager != ft.q) {
					throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment "
							+ f.toString() + " is already attached to a FragmentManager.");
				}
				ft.c(new k0.a(5, f));

			} else {
				// A section seen for the first time gets a fresh SectionFragment in content_layout
				// tagged with the section tag, which is how later selections find and reuse it.
				SectionFragment newSectionFragment = new SectionFragment();
				log.f("creating and adding new fragment for section %1$s: %2$s", currentSection.getTag(), newSectionFragment);
				ft.h(R.id.content_layout, newSectionFragment, currentSection.getTag(), 1);
			}

			ft.f();

		} else if(isSectionAccessible(section, true)) {
			Navigator.openDeepLink(section.getDeepLink());
		}
	}

	/**
	 * The playlist item travels as the serialized "param_object" argument. The fragment goes to
	 * rootLayout with fade resources set as the first two animation values and 0 for the other
	 * two. "addToPlayList" serves as both tag and back stack name, so hasFragment and
	 * closeFragment can find it.
	 */
	public void openPlaylistFragment(PlaylistItem playlist) {
		Fragment frag = new AddToPlaylistFragment();

		Bundle args = new Bundle();
		args.putSerializable("param_object", playlist);
		frag.o1(args);

		e.n.b.a transaction = new e.n.b.a(G());
		// Define custom transitions
		transaction.b_3 = com.connectsdk.R.anim.abc_fade_in;
		transaction.c = com.connectsdk.R.anim.abc_fade_out;
		transaction.d = 0;
		transaction.e_4 = 0;

		transaction.j(R.id.rootLayout, frag, "addToPlayList");
		transaction.d("addToPlayList");
		transaction.e();
	}

	/**
	 * Places the fragment inside the current section fragment's own view, using that fragment's
	 * Z() manager, and names the back stack entry with fragmentTag. Nothing happens when there is
	 * no current section, no section fragment or no view yet.
	 */
	public void openChildFragment(Fragment sectionFragment, String fragmentTag){
		p.a.a.d.a("openAsChildFragment %s", sectionFragment);

		if(currentSection!=null && currentSection.getTag()!=null) {
			Fragment f = G().I(currentSection.getTag());
			if(f!=null && f.Q!=null){
				// A container needs a real view id, so a view without one is given a generated id
				// before it is used as the target.
				if(f.Q.getId() == View.NO_ID){
					f.Q.setId(View.generateViewId());
				}

				e.n.b.a ft = new e.n.b.a(f.Z());
				ft.h(f.Q.getId(), sectionFragment, fragmentTag, 1);
				ft.d(fragmentTag);
				ft.e();
			}
		}
	}

	/**
	 * Unplayable episodes stop at a dialog. For live streams the window is checked in epoch
	 * seconds, and -1 leaves a bound open. Examples: start 3000 and end -1 at now 2000 is blocked
	 * with live_stream_available_after; start -1 and end 1500 at now 1600 is blocked with
	 * live_stream_ended; start 1000 and end 2000 at now 2500 shows live_stream_available_between.
	 * With both bounds -1 the stream is never blocked.
	 */
	public void openEpisode(Video episode) {
		p.a.a.d.a("openEpisode");
		Objects.requireNonNull((AnalyticsImpl) App.instance.components.getAnalytics());
		if (!AppValues.isPlayable(episode)) {
			Dialogs.showNotPlayableDialog(this, 0);
			return;
		}

		showGlobalRadioButton(false);
		RadioPlayer.update();
		if(episode.isLiveStream()){
			int currentTimeInSec = (int)(System.currentTimeMillis()/1000L);
			// Because && binds tighter than ||, the past-end test applies only when getEndTime()
			// is 0 or more, and the before-start test cannot fire for a start of -1 with a
			// non-negative clock.
			if(currentTimeInSec < episode.getStartTime() || currentTimeInSec > episode.getEndTime() && episode.getEndTime() >= 0) {

				String liveStreamIsNotAvailable = "";

				if (episode.getStartTime() > -1 && episode.getEndTime() > -1) {
					liveStreamIsNotAvailable = getString(R.string.live_stream_available_between, UiUtils.formatTime(episode.getStartTime()), UiUtils.formatTime(episode.getEndTime()));
				} else if (episode.getStartTime() > -1) {
					liveStreamIsNotAvailable = getString(R.string.live_stream_available_after, UiUtils.formatTime(episode.getStartTime()));
				} else if (episode.getEndTime() > -1) {
					liveStreamIsNotAvailable = getString(R.string.live_stream_ended);
				}

				Dialogs.showMessage(this, R.string.hey, liveStreamIsNotAvailable);

				return;
			}
		}
		Objects.requireNonNull(App.instance.components.getPlaybackTracker());
		openVideo(episode);
	}

	/**
	 * A null episode returns silently. Tablets take precedence over the legacy setting when
	 * choosing the fragment class, and every variant receives the episode as "param_episode". An
	 * asset overlay already shown in section_content is closed first, so at most one
	 * "BaseAssetsFragment" entry stays on top.
	 */
	public void openEpisodeAssetFragment(Video episode) {
		if(episode==null){
			return;
		}
		p.a.a.d.a("openEpisodeAssetFragment");

		if (!AppValues.isPlayable(episode)) {
			Dialogs.showNotPlayableDialog(this, 0);
			return;
		}

		Fragment fragment;

		if (App.instance.components.getDeviceInfo().isTablet()) {
			fragment = new TabletEpisodeAssetFragment();

			Bundle b = new Bundle();
			b.putSerializable("param_episode", episode);
			fragment.o1(b);
		} else if(legacyAssetsEnabled) {
			fragment = new LegacyEpisodeAssetFragment();

			Bundle b = new Bundle();
			b.putSerializable("param_episode", episode);
			fragment.o1(b);
		} else {
			fragment = new DefaultEpisodeAssetFragment();
			Bundle b = new Bundle();
			b.putSerializable("param_episode", episode);
			fragment.o1(b);
		}

		if(isSectionContentShowing()) {
			closeFragment("BaseAssetsFragment");
		}

		showFragment(fragment, true, "BaseAssetsFragment");

		// The autoplay flag is cleared on the Video object before playback starts, so opening the
		// same object again shows the asset page without starting playback a second time.
		if(episode.getAutoPlay()!=null && episode.getAutoPlay()) {
			episode.setAutoPlay(Boolean.FALSE);
			openEpisode(episode);
		}

	}

    /**
     * Linear episodes play inside this activity: overlays are closed, the home section is restored
     * if needed, and the header is updated unless that video is already current. Every other video
     * is prepared, linear playback is stopped, and PlaybackActivity starts with the video as
     * "param_video". Either way the episode is added to playback history and a shown mini player
     * is flagged hidden.
     */
    public final void openVideo(Video video) {
        p.a.a.b log = p.a.a.d;
        log.a("openVideo %s", video);
        o.b.a.c.b().g(new VideoOpenedEvent());
        Objects.requireNonNull(App.instance.components.getRadioController());

		boolean handled = false;
        if(isLinearEpisode(video)) {
            App.instance.components.getPlaybackHistory().add(video);


			// Search is closed first because closeFragment acts only on the top entry; once search
			// is popped, an asset overlay beneath it can be closed as well, and the case counts as
			// handled whether or not that second close succeeds.
			if (closeFragment("SearchFragment")) {
				closeFragment("BaseAssetsFragment");
				handled = true;
			} else {
                handled = closeFragment("BaseAssetsFragment");
            }

            boolean alreadyPlaying = false;
            if (handled) {
                log.a("openOrRestoreSection");
                // Closing overlays counts as leaving the section. Home is simply reselected; for
                // any other section the "home" section is looked up in DataRepository and, if
                // found, restored through SectionRestorer.
                if("home".equalsIgnoreCase(currentSection.getId())){
                    sectionNavigator.selectSection(currentSection);
                } else {
                    q2 sections = i_2.h0(DataRepository.getSections());
                    SectionIdPredicate isHome = new SectionIdPredicate("home");
                    s homeSection = ((e2) ((e2) sections).a(isHome)).c();
                    SectionRestorer restorer = new SectionRestorer(this);
                    Object home = homeSection.a;
                    if (home != null) {
                        restorer.accept(home);
                    }
                }

                // Compared with equals, so an equal video already playing in sectionNavigator is
                // not restarted.
                Video current = sectionNavigator.currentVideo.d();
                alreadyPlaying = current != null && current.equals(video);
			}

			if (!alreadyPlaying) {
				if (currentSection != null) {
					LiveData tenantSettings = TenantSettingsLiveData.instance;
					String sectionId = currentSection.getId();
					// The section ids come from the tenant settings navigation. When the settings,
					// the navigation or the id list is missing, the chain's null result is
					// replaced with i_2.A() before collecting.
					Object sectionIdsStream = s.h((TenantSettings) tenantSettings.d())
						.f(TenantSettings::getNavigation)
						.f(Navigation::getSectionIds)
						.f(i_2::h0)
						.a;
					List sectionIds = (List) ((q2) (sectionIdsStream == null ? i_2.A() : sectionIdsStream)).f(d0.c());

					// Keeps the current section when it is listed, otherwise falls back to the
					// first listed id. Example: ids [home, news] and current "sports" lead to
					// navigateWith("section", "home"). With an empty list sectionId becomes null,
					// which never equals the current id, so navigateWith is called with null.
					if (sectionId == null || !sectionIds.contains(sectionId)) {
						if (!sectionIds.isEmpty()) {
							sectionId = (String) sectionIds.get(0);
						} else {
							sectionId = null;
						}
					}

					if (!currentSection.getId().equals(sectionId)) {
						Navigator.navigateWith("section", sectionId);
					}
				}

				sectionNavigator.playLinear(video);

				if (videoHeaderFragment != null) {
					log.a("updateVideo %s", video);
					videoHeaderFragment.video = video;
					// The preview plays in the header's player view only when the video has a
					// non-empty preview URL; refresh runs in either case.
					if(!TextUtils.isEmpty(video.getPreviewUrl())) {
						App.instance.components.getPreviewPlayer().play(video.getPreviewUrl(), videoHeaderFragment.playerView);
					}
					videoHeaderFragment.refresh();
				}
			}
        } else {
            AppValues.prepareVideo(video);
            sectionNavigator.stopLinear();

            App.instance.components.getPlaybackHistory().add(video);
            Intent intent = new Intent(this, PlaybackActivity.class);
            intent.putExtra("param_video", video);

            // Portrait is requested for square or taller videos on phones; for example, a ratio of
            // 0.5625 gets SCREEN_ORIENTATION_SENSOR_PORTRAIT, while 1.78 or any tablet leaves the
            // orientation unset.
            if(video.getAspectRatio()<=1.0F && !App.instance.components.getDeviceInfo().isTablet()) {
                intent.putExtra("param_orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            this.startActivity(intent);
        }
        if(Navigator.isMiniPlayerShown()){
            Navigator.setMiniPlayerShown(false);
        }
    }

    // /////////// UI EVENTS /////////////////////////
    @Override
    public void onBackPressed() {

        boolean handled;
        p.a.a.d.a("onBackPressed");
        if (fullscreenMode && isBackStackEmpty()) {
            handled = getPlayerController().exitFullscreen();
        } else if (isBackStackEmpty()) {
            // With an empty stack and a playback fragment, the press is consumed even when no menu
            // is open, since handled is set to true in either case.
            if (playbackFragment != null) {
                s openMenu = playbackFragment.getOpenMenu();
                CloseMenuAction closeMenu = CloseMenuAction.INSTANCE;
                Object menu = openMenu.a;
                if (menu != null) {
                    closeMenu.accept(menu);
                }
                handled = true;
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        if(handled){
            return;
		}

        handled = getPlayerController().handleBack();
        if(handled){
            return;
        }

		Fragment rootFragment = G().H(R.id.rootLayout);
		if(rootFragment instanceof FullscreenPlayerFragment) {
			((FullscreenPlayerFragment) rootFragment).close();
			return;
		} else if(rootFragment instanceof AccountWebFragment && !Navigator.isStackEmpty()) {
			if("login".equalsIgnoreCase(((AccountWebFragment) rootFragment).mode)) {
				Navigator.clear();
			}
		}

		Fragment f = G().I("WebViewFragment");

		// The web view is only acted on when the fragment reports v0(), its K is false, and its
		// view is attached to a window and VISIBLE. Browser history is walked back first; when it
		// is exhausted, the manager of the fragment's X() host pops one entry instead.
		if(f!=null && f.v0() && !f.K && f.Q!=null && f.Q.getWindowToken()!=null && f.Q.getVisibility() == View.VISIBLE){

			if(((WebViewFragment) f).webView.canGoBack()){
				((WebViewFragment) f).webView.goBack();
			} else if(((WebViewFragment) f).X()!=null){
				((WebViewFragment) f).X().G().Z();
			}
			return;
		}

      	// Leaving search reselects the current section so its content shows again.
      	if(closeFragment("SearchFragment")) {
			sectionNavigator.selectSection(currentSection);
			return;
		}

        if (currentSection!=null && currentSection.getTag() != null) {
            Fragment sectionFragment = G().I(currentSection.getTag());

            // With at most one activity-level entry left, the section is reselected even when its
            // own child stack is popped next.
            if(G().K()<=1) {
                sectionNavigator.selectSection(currentSection);
            }

            //if section fragment is in the backstack then pop it
            if (sectionFragment!=null && sectionFragment.Z().K()>0) {
                sectionFragment.Z().b0();
                return;
            }
        }

		// Logic to fix focus
		RadioPlayer.update();

		// Focus is restored only after every layer above has passed. The drawer's focus view gets
		// focus first; when a visible menu fragment exists, the content view and then the menu
		// view request focus, so the menu ends up focused.
		s menuDrawer = s.g(G()).f(FindMenuDrawerFragment.INSTANCE);
		FragmentViewMapper toView = FragmentViewMapper.INSTANCE;
		Object drawerFocus = menuDrawer.f(toView).f(FindMenuDrawerFocusView.INSTANCE).a;
		if (drawerFocus != null) {
			((View) drawerFocus).requestFocus();
		}

		q2 fragments = i_2.h0(G().N());
		boolean isMenu = (Boolean) ((s) ((e2) fragments).p(new q1(s2.REFERENCE, IsMenuFragmentPredicate.INSTANCE)))
			.f(IsMenuVisibleMapper.INSTANCE)
			.j(Boolean.FALSE);

		if(isMenu) {

			Object contentFocus = s.g(G())
				.f(FindContentFragment.INSTANCE)
				.f(toView)
				.f(FindContentFocusView.INSTANCE)
				.a;
			if (contentFocus != null) {
				((View) contentFocus).requestFocus();
			}

			Object menuFocus = s.g(G())
				.f(FindMenuFragment.INSTANCE)
				.f(toView)
				.f(FindMenuFocusView.INSTANCE)
				.a;
			if (menuFocus != null) {
				((View) menuFocus).requestFocus();
			}
		}

		// Because hasFragment checks only the top entry, search focus is restored only when search
		// is on top and the IsSearchVisiblePredicate check passes.
		if(hasFragment("SearchFragment")) {
			Object searchFocus = s.g(G())
				.f(FindSearchFragment.INSTANCE)
				.a(IsSearchVisiblePredicate.INSTANCE)
				.f(toView)
				.a;
			if (searchFocus != null) {
				((View) searchFocus).requestFocus();
			}
		}

		// A TV menu on top is made focusable and focused; otherwise an OpenMenuEvent is posted to
		// the bus, so the final back press opens the menu rather than leaving the activity.
		if(hasFragment("TVMenuFragment")){
			Object menuFocus = s.g(G())
				.f(FindTvMenuFragment.INSTANCE)
				.f(toView)
				.f(FindTvMenuFocusView.INSTANCE)
				.a;
			if(menuFocus != null) {
				View menuView = (View) menuFocus;
				menuView.setFocusable(true);
				menuView.requestFocus();
			}
		} else {
			// open the menu
			o.b.a.c.b().g(new OpenMenuEvent());
		}
    }

	/**
	 * A null fragment is ignored. Unlike replaceRoot, the tag is handed to the transaction, while
	 * the back stack entry, when added, stays unnamed.
	 */
	public void replaceRootFragment(Fragment f, boolean addToBackStack, String tag){
		if(f!=null){

			e.n.b.a ft = new e.n.b.a(G());
			ft.j(R.id.rootLayout, f, tag);

			if(addToBackStack){
				ft.d(null);
			}
			ft.f();
		}
	}

	/**
	 * Returns true only when a fragment with the tag exists and ft.i(f) is committed;
	 * updateConnectivityState uses it for the "offline" fragment.
	 */
	public boolean removeFragment(String tag) {

		Fragment f = G().I(tag);
		if(f!=null){

			e.n.b.a ft = new e.n.b.a(G());
			ft.i(f);
			ft.f();
			return true;
		}
		return false;
	}

	/**
	 * Registered through l_2 without a threadMode, and forwards the monitor's state as it arrives.
	 */
	@l_2
	public void onConnectivityChanged(ConnectivityChangedEvent event) {
		updateConnectivityState(event.state);
	}

	// LIFECYCLE
	@Override
	@SneakyThrows
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Integer activityLayout = AppValues.activityLayout;
		p.a.a.b log = p.a.a.d;
		log.a("onCreate");

		// Both view models are obtained through e.q.c0 bound to this activity, and the three
		// observers below use this activity as owner.
		viewModel = new e.q.c0(this).a(MainViewModel.class);
		sectionNavigator = new e.q.c0(this).a(NavigationViewModel.class);

		sectionNavigator.sectionEvents.e(this, new SectionEventObserver(this));
		sectionNavigator.linearEvents.e(this, new LinearEventObserver(this));
		sectionNavigator.currentVideo.e(this, new CurrentVideoObserver(this));

		getApplication().registerActivityLifecycleCallbacks(activityTracker);

		playbackFragment = new PlaybackControlFragment();
		permissionHelper = new PermissionHelper(this);

		Boolean disabled = Boolean.FALSE;
		// Settings come from settingsStore; when the setting is absent, `disabled` (false) is
		// used.
		legacyAssetsEnabled = (Boolean) settingsStore.f(Settings::isLegacyAssetsEnabled).j(disabled);

		fullscreenMode = (Boolean) settingsStore.f(Settings::isFullscreenMode).j(disabled);

		Prefs.updateLastRefreshTime();

		// When the app is not initialized, the activity hands over to SplashActivity and finishes,
		// so views, controller attachment, header, ads and billing are never set up on this path.
		if(!App.instance.initialized.get()){
			// avoid loading activity if app is not initialized
			log.j("preventing start of un-initialized app");
			SplashActivity.start(this);
			finish();
			return;
		}

		setContentView(getPlayerController().getLayoutId());
		getPlayerController().attach(this, this);

		// background
		View backgroundView = findViewById(R.id.background_first_layer);

		backgroundTransitions = new BackgroundTransitionHelper();
		// Collects the TransitionDrawable backgrounds that BackgroundTransitionHelper animates:
		// the first layer only when a background URL was loaded, plus the toolbar and tab bar when
		// present. Each cast requires those backgrounds to be TransitionDrawable.
		LinkedList<TransitionDrawable> transitionDrawables = new LinkedList<>();
		String value = (String) settingsStore.f(new BackgroundUrlMapper(this))
				.j(null);
		if (!TextUtils.isEmpty(value)) {
			UiUtils.loadBackground(this, backgroundView, value);
			transitionDrawables.add((TransitionDrawable) backgroundView.getBackground());
		}

		if (findViewById(R.id.codes_tool_bar) != null) {
			transitionDrawables.add((TransitionDrawable) findViewById(R.id.codes_tool_bar).getBackground());
		}
		if (findViewById(R.id.tabBarBg) != null) {
			transitionDrawables.add((TransitionDrawable) findViewById(R.id.tabBarBg).getBackground());
		}
		backgroundTransitions.drawables = transitionDrawables;

		// A configured analytics URL makes sure a PageTracker exists on the shared components,
		// creating it once when absent.
		Object analyticsUrl = configStore.f(Config::getAnalyticsUrl).a;
		if(analyticsUrl != null) {
			String url = (String) analyticsUrl;
			AppComponents components = App.instance.components;
			if (components.pageTracker == null) {
				Objects.requireNonNull(components.factory);
				components.pageTracker = new PageTracker();
			}
			Objects.requireNonNull(components.pageTracker);
		}

		// The ads key and slot are kept only when they pass their predicates; a non-empty key just
		// requires the ads provider to exist.
		String amazonAdsServiceKey = (String) configStore
			.f(Config::getAdsServiceKey)
			.a(AdsKeyPredicate.INSTANCE)
			.j(null);

		String amazonAdsSlotId = (String) configStore
			.f(Config::getAdsSlotId)
			.a(AdsSlotPredicate.INSTANCE)
			.j(null);

		if (!TextUtils.isEmpty(amazonAdsServiceKey)) {
			Objects.requireNonNull(App.instance.components.getAdsProvider());
			Objects.requireNonNull(App.instance.components.getAdsProvider());
		}

		String useMoat = (String) configStore
				.f(Config::getMoatSetting)
				.a(MoatSettingPredicate.INSTANCE)
				.j(null);

		if(!TextUtils.isEmpty(useMoat)) {
			Objects.requireNonNull(App.instance.components.getMoatTracker());
			Objects.requireNonNull(App.instance.components.getMoatTracker());
		}

		String serverAdUrl = (String) configStore
				.f(Config::getServerAdUrl)
				.j(null);

		String missionName = (String) configStore
				.f(Config::getMissionName)
				.j(null);

		// A SessionTracker is created on the shared components only when both the server ad URL
		// and the mission name are non-empty.
		if(!TextUtils.isEmpty(serverAdUrl) && !TextUtils.isEmpty(missionName)) {
			AppComponents components = App.instance.components;
			if (components.sessionTracker == null) {
				Objects.requireNonNull(components.factory);
				components.sessionTracker = new SessionTracker();
			}
			Objects.requireNonNull(components.sessionTracker);
		}

		// setup OMSDK if enabled
		OmsdkManager omsdkManager = (OmsdkManager) App.instance.components.getOmsdkManager();
		Objects.requireNonNull(omsdkManager);
		// The manager's enabled flag is overwritten from config on every create, and start runs at
		// most once per manager. It needs tenant settings whose service agreement is available, or
		// settings not loaded yet. Inside, the sdk.a flag guards the one-time setup of the
		// library's static state with the application context.
		if ((omsdkManager.enabled = (Boolean) DataRepository.getConfig().f(OmsdkEnabledMapper.INSTANCE).j(null)) && !omsdkManager.started) {
			LiveData tenantSettings = TenantSettingsLiveData.instance;
			if (tenantSettings != null && (tenantSettings.d() != null ? ((TenantSettings) tenantSettings.d()).isServiceAgreementAvailable() : true)) {
				omsdkManager.started = true;
				// activate the OM SDK
				Context context = omsdkManager.context;
				f_2 sdk = f.i.a.a.a.a.a;
				Context applicationContext = context.getApplicationContext();
				f.h.b.d.a.a(applicationContext, "Application Context cannot be null");
				if (!sdk.a) {
					sdk.a = true;
					h_2 registry = h_2.a();
					Objects.requireNonNull(registry.c);
					f.i.a.a.a.b.a volumeSource = new f.i.a.a.a.b.a();
					f.i.a.a.a.b.e_2 observerFactory = registry.b;
					Handler handler = new Handler();
					Objects.requireNonNull(observerFactory);
					registry.d = new f.i.a.a.a.b.d_2(handler, applicationContext, volumeSource, registry);
					f.i.a.a.a.e.c.f_4.a_4 = applicationContext.getApplicationContext();
					WindowManager previousWindowManager = f.i.a.a.a.h.a.a_4;
					f.i.a.a.a.h.a.c = applicationContext.getResources().getDisplayMetrics().density;
					f.i.a.a.a.h.a.a_4 = (WindowManager) applicationContext.getSystemService("window");
					f.i.a.a.a.e.e_2.b.a = applicationContext.getApplicationContext();
				}
				log.a("OMSDK Started: %s", f.i.a.a.a.a.a.a);
			}
		}

		// Server-side ad insertion gets consent settings built from `disabled` (false) for both
		// values and an adLoader tied to this activity.
		if(AppValues.isServerSideAdsEnabled()) {
			// set up server side ad insertion
			ServerSideAdManager serverSideAds = (ServerSideAdManager) (adManager = App.instance.components.getServerSideAdManager());
			Objects.requireNonNull(serverSideAds);
			Objects.requireNonNull(disabled, "Null enableCookiesFor3pServerSideAdInsertion");
			serverSideAds.consentSettings = new f.h.a.a.a.g_2(disabled, disabled);
			serverSideAds.adLoader = new f.h.a.a.a.b(this, serverSideAds.consentSettings);
		}

		n_2 nav = n;

		// When a session URL is configured, the session tracker receives it and is passed to n.
		Object sessionUrlValue = viewModel.config.f(Config::getSessionUrl).a;

		if (sessionUrlValue != null) {
			String sessionUrl = (String) sessionUrlValue;
			App.instance.components.getSessionTracker().setUrl(sessionUrl);
			nav.a(App.instance.components.getSessionTracker());
		}

		// Resetting to UNDEFINED and offline makes the first onResume treat whatever state the
		// monitor reports as a change.
		connectivityState = ConnectionState.UNDEFINED;
		offline = true;

		if(UpdateManager.isEnabled()) {
			AppUpdateChecker updateHelper = AppUpdateChecker.instance;
			UpdateListener listener = new UpdateListener(this);
			updateListener = listener;
			Objects.requireNonNull(updateHelper);
			// Adds the listener only once; onDestroy removes it, so repeated creates do not
			// register duplicates.
			if (updateHelper.listeners.indexOf(listener) == -1) {
				updateHelper.listeners.add(listener);
			}

			// The version check URI is built from the "get_app_versions" endpoint. The executor is
			// recreated with two threads when missing or shut down, and the runnable gets a
			// main-looper Handler for its results.
			VersionCheckTask checkTask = updateHelper.checkTask;
			ApiClient api = updateHelper.api;

			Endpoint requestInfo = api.endpoints.find("get_app_versions");
			URI uri = URI.create(api.requestFactory.createRequest(requestInfo).getUrl().toString());

			Handler mainHandler = new Handler(Looper.getMainLooper());
			checkTask.uri = uri;

			ExecutorService executor = UpdateManager.executor;
			if(executor == null || executor.isShutdown()) {
				UpdateManager.executor = Executors.newFixedThreadPool(2);
			}
			UpdateManager.executor.submit(new VersionCheckRunnable(mainHandler, checkTask, true));
		}

		findViewById(R.id.global_radio_icon).setOnClickListener(new RadioIconClickListener(this));

		homeController = new HomeController();
		getPlayerController().initialize();

		// video header
		refreshOnResume = Navigator.isStackEmpty();

		videoHeaderView = findViewById(R.id.layout_video_header);

		log.a("initVideoHeader");
		// A header fragment is created only when none is tagged "VideoHeaderFragment" yet.
		if(G().I("VideoHeaderFragment") == null) {
			int maxHeight = VideoHeaderFragment.headerHeight;
			videoHeaderFragment = new TvVideoHeaderFragment();
			e.n.b.a ft = new e.n.b.a(G());
			ft.j(videoHeaderView.getId(), videoHeaderFragment, "VideoHeaderFragment");
			ft.e();
		}

		headerShadowView = findViewById(R.id.view_header_shadow);
		boolean headerShadowHidden = (boolean) settingsStore
			.f(Settings::isHeaderShadowHidden)
			.j(disabled);

		// When shown, the shadow sits just below the header. Its color comes from settings, and
		// its height is the dp setting converted to pixels and adjusted by ShadowHeightMapper with
		// the configured offset, or 0 when the setting is absent.
		if (!headerShadowHidden) {
			if (headerShadowView != null) {
				headerShadowView.setVisibility(View.VISIBLE);
			}

			headerShadowView.setY(videoHeaderView.getY() + videoHeaderView.getHeight());

			Drawable headerShadowBackground = (Drawable) settingsStore
				.f(Settings::getHeaderShadowColor)
				.f(ColorDrawableMapper.INSTANCE)
				.j(null);

			headerShadowView.setBackground(headerShadowBackground);

			ViewGroup.LayoutParams layout = headerShadowView.getLayoutParams();
			float startOffset = (float) settingsStore.f(Settings::getHeaderShadowOffset).j(0.0F);

			layout.height = (int) settingsStore
				.f(Settings::getHeaderShadowHeight)
				.f(DpToPxMapper.INSTANCE)
				.f(new ShadowHeightMapper(startOffset))
				.j(0);

		} else {
			if (headerShadowView != null) {
				headerShadowView.setVisibility(View.GONE);
			}
		}

		// try to update if necessary
		log.a("try Update TV Channel");
		f.h.e.k_2 appValues = Prefs.serializer;
		// Reads the last channel update time from "prefs_channels" (0 when never stored), turns it
		// into an age and a due flag, and runs ChannelUpdater.update only when due.
		boolean channelUpdateDue = (boolean) s.g(App.instance.getSharedPreferences("prefs_channels", Context.MODE_PRIVATE)
				.getLong("tv_channel_update_time", 0L)
			)
			.f(ChannelUpdateAgeMapper.INSTANCE)
			.f(IsChannelUpdateDueMapper.INSTANCE)
			.j(disabled);

		if(channelUpdateDue) {
			((ChannelUpdater) App.instance.components.getChannelUpdater()).update();
		}

		BillingManager abo = (BillingManager) App.instance.components.getBillingComponent().manager;
		Objects.requireNonNull(abo);
		// Billing needs the components' Context; a null one throws IllegalArgumentException before
		// the billing client is built and connect is called.
		Context context = App.instance.components.context;
		if (context == null) {
			throw new IllegalArgumentException("Please provide a valid Context.");
		}
		abo.billingClient = new f.b.a.a.c(null, true, context, abo);
		abo.connect();

		Object config = DataRepository.getConfig().a;
		if (config != null) {
			((Config) config).isPushEnabled();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		p.a.a.b log = p.a.a.d;
		log.a("onDestroy");
		BillingManager billingManager = (BillingManager) App.instance.components.getBillingComponent().manager;
		Objects.requireNonNull(billingManager);
		log.a("End Connection");
		s billingClient = billingManager.getClient();
		EndConnectionAction endConnection = EndConnectionAction.INSTANCE;
		Object client = billingClient.a;
		if (client != null) {
			endConnection.accept(client);
		}

		RadioPlayer.update();
		Object config = DataRepository.getConfig().a;
		if (config != null) {
			((Config) config).isPushEnabled();
		}

		// end user session
		ExecutorService executor = UpdateManager.executor;
		// A single-thread executor is created only when the shared one is missing or shut down, so
		// an executor left running by onCreate is reused.
		if(executor == null || executor.isShutdown()) {
			UpdateManager.executor = Executors.newSingleThreadExecutor();
		}
		UpdateManager.executor.submit(new EndSessionTask());

		App.instance.components.getPreviewPlayer().stop();
		Navigator.clear();
		playbackFragment = null;
		getApplication().unregisterActivityLifecycleCallbacks(activityTracker);
		if (updateListener != null) {
			AppUpdateChecker.instance.listeners.remove(updateListener);
			updateListener = null;
		}
		PermissionHelper helper = permissionHelper;
		ProgressDialog progressDialog = helper.progressDialog;
		if (progressDialog != null) {
			progressDialog.dismiss();
			helper.progressDialog = null;
		}
		helper.listener = null;
		permissionHelper = null;
		TenantSettingsLiveData.instance.o(null);

	}

	@l_2(threadMode = ThreadMode.MAIN)
	public void onDownloadComplete(DownloadCompletedEvent event) {
		PermissionHelper permissionHelper = this.permissionHelper;
		Objects.requireNonNull(permissionHelper);
		p.a.a.d.a("download for recording complete %s", event.getEpisode().getEpisode().getId());
		permissionHelper.refreshRecordings();
	}

	@l_2(threadMode = ThreadMode.MAIN)
	public void onGlobalRadioButtonRefresh(RadioButtonRefreshEvent event) {
		Objects.requireNonNull(event);
		showGlobalRadioButton(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		p.a.a.d.a("onPause");
		NavigationFragment navigationFragment = playbackFragment;
		if(navigationFragment!=null){
			navigationFragment.detach();
		}
		Objects.requireNonNull(homeController);
		Objects.requireNonNull(App.instance);

		o.b.a.c.b().m(this);

		connectivityState = ((ConnectivityMonitor) App.instance.components.connectivityMonitor).state;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper permissionHelper = this.permissionHelper;
		Objects.requireNonNull(permissionHelper);
		switch (requestCode) {

			case 13:
				permissionHelper.handlePermissionResult(
					grantResults,
					new StoragePermissionGrantedAction(permissionHelper)
				);
				break;
			case 12:
				PermissionHelper.Listener listener = permissionHelper.listener;
				Objects.requireNonNull(listener);
				permissionHelper.handlePermissionResult(
					grantResults,
					new RecordingPermissionGrantedAction(listener)
				);
				break;
		}
	}

	@l_2(threadMode = ThreadMode.MAIN)
	public void onResetAllSections(ResetSectionsEvent event) {
		for (Section section : DataRepository.getSections()) {
			Fragment sectionFragment = G().I(section.getTag());
			if(sectionFragment!=null){

				p.a.a.d.a("RemoveFragment: %s", sectionFragment);
				e.n.b.a ft = new e.n.b.a(G());
				ft.i(sectionFragment);
				ft.e();
			}
		}

		fragmentsReset = true;
		pendingSectionReselect = true;

		if(videoHeaderFragment!=null){
			videoHeaderFragment.reset();
		}

		sectionNavigator.stopLinear();
		sectionNavigator.reset();
	}

	@Override
	public void onResume() {
		super.onResume();
		p.a.a.b log = p.a.a.d;
		log.a("onResume");
		log.f("Build info:\nApplicationId: com.example.streamapp\nVersionCode: 14924\nAppStructure: APP_STRUCTURE_TV\nServices:google\nisDebug: false");
		NavigationFragment navigationFragment = playbackFragment;
		if (navigationFragment!=null){
			navigationFragment.host = this;
			Navigator.setHost(navigationFragment);
		}

		Objects.requireNonNull(App.instance.components.getRadioController());

		if(fragmentsReset){
			fragmentsReset = false;
			getPlayerController().attach(this, this);
			if(playbackFragment!=null){
				playbackFragment.selectItem(DEFAULT_FLAGS);
			}
		}

		refreshController();

		updateToolbars();
		AppComponents components = App.instance.components;
		if (components.sessionTracker == null) {
			Objects.requireNonNull(components.factory);
			components.sessionTracker = new SessionTracker();
		}
		Objects.requireNonNull(components.sessionTracker);

		Objects.requireNonNull(homeController);
		Objects.requireNonNull(App.instance);

		boolean sectionPresentBeforePause = false;
		if(UpdateManager.isEnabled() && videoHeaderView!=null) {
			if(!Navigator.isStackEmpty()) {
				// When the top Navigator entry is a video shown inside a section, the asset
				// overlay is closed. That is remembered so the linear restart at the end does not
				// run on this resume.
				Video episode = (Video) s.h(Navigator.getStack().peek())
					.a(IsVideoEntryPredicate.INSTANCE)
					.f(EntryVideoMapper.INSTANCE)
					.j(null);

				if(episode != null && episode.isShownInSection()) {
					sectionPresentBeforePause = episode.isShownInSection();
					closeFragment("BaseAssetsFragment");
				}
			}

			boolean pushEnabled = (boolean) configStore
				.f(Config::isPushEnabled)
				.j(Boolean.FALSE);

			if (pushEnabled) {
				Objects.requireNonNull(App.instance.components.getPushManager());
			}
			// Posting to the header view delays Navigator.restore until the view's queue runs,
			// after the current layout pass.
			videoHeaderView.post(Navigator::restore);
		}

		// EventBus
		if (!o.b.a.c.b().f(this)) {
			o.b.a.c.b().k(this);
		}

		log.f("checking connectivity...");
		ConnectionState state = ((ConnectivityMonitor) App.instance.components.connectivityMonitor).state;
		if(state != connectivityState){
			updateConnectivityState(state);
			connectivityState = state;
		}

        CODESMainActivity.ActivityCounter tracker = activityTracker;

		boolean stopped = false;
		// The flag set by ActivityCounter is read and cleared once, so only the first resume after
		// returning from the background checks session age.
		if(tracker.returnedFromBackground){
			stopped = true;
			tracker.returnedFromBackground = false;
		}

		s currentAsset = App.instance.components.getLastPlayed().getCurrentAsset();
		AssetType videoType = AssetType.VIDEO;
		// With no current asset, or one that is not a video, the default TRUE applies, so
		// returning from the background still runs the age check.
		boolean initialized = (boolean) currentAsset
			.a((h.a.i0.n_2<Asset>) asset -> videoType.matches(asset))
			.f(AssetDetailsMapper.INSTANCE)
			.f(IsInitializedMapper.INSTANCE)
			.j(Boolean.TRUE);

        if(stopped && initialized){
			// app resumed from background: restart from splash when the last refresh is too old

			f.h.e.k_2 appValues = Prefs.serializer;
			long currentTimeMillis = System.currentTimeMillis();
			Integer deltaSeconds = App.instance.components.getAppState().getConfiguration().getSessionSettings().getRefreshIntervalSeconds();
			long currentSessionDeltaTimeMillis = deltaSeconds != null ? TimeUnit.SECONDS.toMillis(deltaSeconds.intValue()) : AppValues.sessionTimeoutMillis;
			long timestamp = Prefs.getPreferences().getLong("last_refresh_time", -1L);

			// Interval seconds come from session settings, falling back to
			// AppValues.sessionTimeoutMillis when null. Example: with 900 seconds (900000 ms) and
			// a last refresh 1000000 ms ago, the time is updated and the app restarts at
			// SplashActivity. A stored -1 means no refresh time yet, so no restart.
			if(timestamp != -1L && (currentTimeMillis - timestamp) > currentSessionDeltaTimeMillis) {

				Prefs.updateLastRefreshTime();

				SplashActivity.start(this);
				return;
			}
		}

        if(refreshOnResume) {
            refreshOnResume = false;
            MessageCenter.getInstance().refresh();
        }

		// Linear playback starts again only when no section video was pending, no back stack entry
		// covers the screen and no mini player is shown.
		if(!sectionPresentBeforePause && isBackStackEmpty() && !Navigator.isMiniPlayerShown()) {
			sectionNavigator.showLinear();
		}
	}

	@l_2(threadMode = ThreadMode.MAIN)
	public void onShowErrorDialog(ErrorDialogEvent event) {
		Objects.requireNonNull(event);
		Dialogs.showMessage(this, R.string.not_premium_title, event.message);
	}

	@Override
	public void onStart() {
		super.onStart();
		p.a.a.d.a("onStart");

		b0 fragmentManager = G();
		if (fragmentManager.l == null) {
			fragmentManager.l = new ArrayList<>();
		}
		fragmentManager.l.add(this);

		Objects.requireNonNull((AnalyticsImpl) App.instance.components.getAnalytics());

		HashMap<String, String> userInfo = new HashMap<>();
		userInfo.put("User State", UserManager.isLoggedIn() ? UserManager.isPremium() ? "Premium" : "Non-Premium" : "Anonymous");
		userInfo.put("Partner", "Android");

		Objects.requireNonNull((AnalyticsImpl) App.instance.components.getAnalytics());

		if(App.instance.freshLaunch && UpdateManager.isEnabled()) {

			// When consent is required and this is not the first launch, a missing parent email
			// gets the three-button opt-out dialog and a non-empty one requests consent. An empty
			// stored email matches neither branch.
			if (parentalConsentRequired) {
				if (!Prefs.isFirstLaunch() && App.instance != null) {

					if (Prefs.getParentsEmail() == null) {
						DeclineOptOutListener cancelListener = DeclineOptOutListener.INSTANCE;
						// listener for "yes, continue"
						ContinueOptOutListener continueListener = new ContinueOptOutListener(this);
						// listener for "ask again later"
						AskLaterOptOutListener remindMeListener = AskLaterOptOutListener.INSTANCE;

						e.b.c.g_2.a builder = new e.b.c.g_2.a(this);

						builder.b(R.string.hey);
						builder.a(R.string.request_opt_out);
						builder.setNegativeButton(R.string.no_thanks, cancelListener);
						AlertController.b dialogParams = builder.a;
						// The yes_continue text and continueListener are written into fields of
						// builder.a, beside the negative and positive buttons set through the
						// builder.
						dialogParams.k = dialogParams.a.getText(R.string.yes_continue);
						builder.a.l = continueListener;
						builder.setPositiveButton(R.string.ask_again_later, remindMeListener);
						builder.a.m = false;
						builder.create().show();
					} else if(!TextUtils.isEmpty(Prefs.getParentsEmail())) {
						((ParentalConsentManager) parentalConsent).requestConsent(this);
					}
				}

			} else {
				// Without a consent requirement, "device_id" is stored as the parents' email
				// before consent is requested.
				Prefs.putString("parentsEmailAddress", "device_id");
				((ParentalConsentManager) parentalConsent).requestConsent(this);
			}

			if (Prefs.isFirstLaunch()) {
				Prefs.putBoolean("param_first_launch", false);
			}

			// set launch time on a fresh launch
			String linuxTimestamp = String.valueOf(System.currentTimeMillis());
			String timestamp = Prefs.getString("param_launch_time_stamp", "-1");

			// "-1" marks that no launch time has been stored, so the first fresh launch's
			// timestamp is kept and later ones never overwrite it.
			if (timestamp.equals("-1")) {
				Prefs.putString("param_launch_time_stamp", linuxTimestamp);
			}
		}

		App app = App.instance;
		app.freshLaunch = false;

		// terms popup is only shown on xiaomi devices
		final String manufacturer = app.components.getAppState()
				.getConfiguration()
				.getDeviceSettings()
				.getManufacturer();

		// The terms dialog appears only for the one manufacturer compared here and while
		// "accept_terms_popup" is true (true when unset). A missing legal information URL is
		// formatted as an empty string.
		if (manufacturer != null && manufacturer.equalsIgnoreCase("xiaomi")) {
			if (Prefs.getBoolean("accept_terms_popup", true)) {
				String appName = getResources().getString(R.string.app_name);
				String legalInformationUrl = (String) DataRepository.getConfig()
					.f(Config::getLegalInformationUrl)
					.j("");
					String message = getResources().getString(R.string.accept_terms_popup_description, appName, legalInformationUrl);
					Dialogs.showConfirmDialog(this, R.string.accept_terms_popup_title, message, R.string.accept_terms_popup_exit, new TermsExitListener(this), R.string.accept_terms_popup_continue, TermsAcceptListener.INSTANCE);
			}
		}

		Objects.requireNonNull((BillingManager) App.instance.components.getBillingComponent().manager);
	}

	@Override
	public void onStop() {
		super.onStop();
		p.a.a.d.a("onStop");

		Objects.requireNonNull((AnalyticsImpl) App.instance.components.getAnalytics());

		// Undoes the registration done in onStart; a null list means onStart never created it.
		ArrayList<b0.m_2> listeners = G().l;

		if(listeners!=null) {
			listeners.remove(this);
		}
	}

	@l_2(threadMode = ThreadMode.MAIN)
	public void onUpdateToolBar(UpdateToolbarEvent event) {
		updateToolbars();
	}

	/**
	 * Needs a section_content view and only logs when it is absent. The tag is also the back stack
	 * name, which lets hasFragment and closeFragment find the entry. Fades apply only when animate
	 * is true, and an IllegalStateException from committing is logged and dropped.
	 */
	public void showFragment(Fragment fragment, boolean animate, String tag) {
		p.a.a.b log = p.a.a.d;
		log.a("show %s", fragment);
		if (findViewById(R.id.section_content) != null) {
			try {
				e.n.b.a ft = new e.n.b.a(G());
				if (animate) {
					ft.b_3 = com.connectsdk.R.anim.abc_fade_in;
					ft.c = com.connectsdk.R.anim.abc_fade_out;
					ft.d = 0;
					ft.e_4 = 0;
				}
				ft.h(R.id.section_content, fragment, tag, 1);
				ft.d(tag);
				ft.e();
			} catch (IllegalStateException ignored) {
				p.a.a.d.b("Unable to show CODESMainActivity");
			}
		} else {
			log.j("R.id.section_content is null");
		}
	}

	/**
	 * The visibility change runs through RadioButtonUpdater on the UI thread, immediately when
	 * already on it. RadioPlayer.update runs after the post every time, and also before it when
	 * showing.
	 */
	public void showGlobalRadioButton(boolean show) {
		p.a.a.d.a("showGlobalRadioButton: %s", show);
		if (show) {
			RadioPlayer.update();
		}
		runOnUiThread(new RadioButtonUpdater(this, show));
		RadioPlayer.update();
	}

	@l_2(threadMode = ThreadMode.MAIN)
	public void showMessageDialog(ShowMessageEvent event) {
		InboxMessage message = event.message;
		int style = MessageFragment.defaultStyle;
		Bundle bundle = new Bundle();
		bundle.putSerializable("param_message", message);
		MessageFragment messageFragment = new MessageFragment();
		messageFragment.o1(bundle);
		messageFragment.B1(G(), "MessageFragment");
	}
}
