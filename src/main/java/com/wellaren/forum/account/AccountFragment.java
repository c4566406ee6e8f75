/*
 * Shows a forum module's account screen as two cards: one lists account actions that depend on
 * sign-in state, the other lists forum-wide entries. When the activity is created, the fragment
 * reads the module id from its arguments, fetches that module's Account, hides both cards and
 * starts LoadAccountTask. That task fills in a missing forum config and current user in the
 * background, signing in again with stored credentials if the forum manager is not authenticated.
 * When it finishes, new AccountCard and ForumCard instances are built from the account's current
 * state and swapped into the views, and the progress bar fades out. The options menu offers
 * refresh, which reruns the load, and a search view whose submitted query opens the forum search
 * screen.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.Account;
import com.wellaren.web.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.core.ErrorHandler;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.youtube.abone.kasmaa.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own SearchView listener, so the close and query callbacks at the end of the class
 * serve the search item set up in onCreateOptionsMenu.
 */
public final class AccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
  /**
   * Both views are looked up in onActivityCreated and kept hidden until the first load has rebuilt
   * their cards.
   */
  private CardViewNative accountCard, forumCard;
  /**
   * Shared by both cards, the load task and the sign-out handler. The cards read its forumConfig
   * and user fields each time they rebuild, and sign-out sets user to null.
   */
  private Account account;
  protected long moduleId;
  /**
   * The refresh handler reads this task's status so that it never starts a second load while one
   * is still running.
   */
  private LoadAccountTask loadTask;
  /**
   * Stays null until the options menu is created. onQueryTextSubmit collapses it after starting a
   * search.
   */
  protected MenuItem searchMenuItem = null;
  private SearchView searchView;
  protected ApplicationContext appContext;

  public AccountFragment() {
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // The config manager, forum manager and credential store are all reached through this
    // application object, and it is also the Context for every Intent built here.
    appContext = (ApplicationContext)getActivity().getApplicationContext();
  }

  @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  	// Only the exact string "DARK" picks the dark layout, and any other value such as "LIGHT"
  	// falls to the light one. The config value must be non-null for equals to be called on it.
  	if(appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
  		return inflater.inflate(R.layout.forum_account_dark, null);
  	} else {
  		return inflater.inflate(R.layout.forum_account_light, null);
  	}
  }

  @Override
	public final void onActivityCreated(Bundle savedInstanceState) {
  	super.onActivityCreated(savedInstanceState);

  	Bundle bundle = this.getArguments();
  	// The arguments must be set and carry ARG_MODULE_ID. The same id is forwarded to every screen
  	// this fragment opens.
  	moduleId = bundle.getLong("ARG_MODULE_ID");
  	account = appContext.forumManager.getAccount(moduleId);
  	// The card views are found through the activity's view tree, not this fragment's own view, so
  	// these ids must be unique within the host activity.
  	accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
  	accountCard.setVisibility(View.GONE);
  	forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
  	forumCard.setVisibility(View.GONE);
  	loadTask = new LoadAccountTask();
  	// A load starts each time the activity is created, even when the account already holds a
  	// config and a user. In that case the task finds nothing to fetch and simply rebuilds the
  	// cards.
  	loadTask.execute(); //load account task
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  	super.onCreateOptionsMenu(menu, inflater);
  	inflater.inflate(R.menu.forum_browse_option_menu, menu);

  	try {
	  	MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
	  	searchMenuItem = menu.findItem(R.id.menu_search);

	  	// Search is shown only to guests when guest search is enabled, or to signed-in users, and
	  	// only when hosted in MainActivity. Otherwise the search item is hidden and the refresh
	  	// icon keeps its menu default.
	  	if((account.isGuestSearchEnabled() || account.isSignedIn())
	  			&& getActivity() instanceof MainActivity) {
   		  searchMenuItem.setVisible(true);
	  		searchView = (SearchView) searchMenuItem.getActionView();
	  		// This inner try lets a failure while configuring the SearchView still reach the icon
	  		// tinting below.
	  		try {
	  			searchView.setIconifiedByDefault(true);
	  			searchView.setQueryHint(getString(R.string.search_hint));
	  			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
	        if (null != searchManager) {
	        	// Search metadata comes from the host activity's component, so that activity's
	        	// searchable configuration drives the view's hints and suggestions.
	        	SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
	        	searchView.setSearchableInfo(searchableInfo);
	        }
	        searchView.setOnQueryTextListener(this);
	        searchView.setOnCloseListener(this);
	      } catch (Exception ex) {
		      ErrorHandler.handle(ex);
	      }
	  		
	  		// The action bar color string must be parseable by Color.parseColor, for example
	  		// "#3F51B5". When the helper reports white as the contrasting color, white icons are
	  		// used, and black ones otherwise.
	  		if(ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
	  			refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
	  			searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
	  		} else {
	  			refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
	  			searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
	  		}
	  	} else {
	  		searchMenuItem.setVisible(false);
	  	}
  	} catch(Exception ex) {
  		ErrorHandler.handle(ex);
  	}
  }

  @Override
	public final boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	    case R.id.menu_refresh:
	    	// A tap while a load is running is ignored. A finished task can't be reused, so a new
	    	// one is created. The item is still passed on to the superclass.
	    	if(loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
	    		loadTask = new LoadAccountTask();
	    		loadTask.execute();
	    	}
	      break;
	  }
	  return super.onOptionsItemSelected(item);
	}

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only this request code triggers a reload, and other results are ignored here. Either way a
      // new task is created, with no check for one already running.
      if (requestCode == 111) {
      	loadTask = new LoadAccountTask();
  			loadTask.execute();
      }
  }

  /**
   * doInBackground reports success as a Boolean, but onPostExecute ignores that result and
   * rebuilds both cards either way. After a failed load, the cards simply show whatever state the
   * account already had.
   */
  private final class LoadAccountTask extends BackgroundTask {

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		/**
		 * Each step is skipped when its data is already present, so a refresh after a successful
		 * load makes no network calls. Sign-in must come before loadCurrentUser, which needs an
		 * authenticated manager. The first exception stops the remaining steps, is reported, and
		 * yields false.
		 */
		private Boolean loadAccount () {
			try {
				//load forum config
				if(account.forumConfig == null) {
	      	appContext.forumManager.loadForumConfig(moduleId);
	      }

	      //load current user
	      if(account.user == null) {
	      	//authenticate again
	      	if(!appContext.forumManager.isAuthenticated()) {
	      		String username = appContext.credentialStore.getUsername(account);
	      		String password = appContext.credentialStore.getPassword(account);
	      		appContext.forumManager.signIn(username, password);
	      	}
	      	appContext.forumManager.loadCurrentUser(moduleId);
	      }
	      return true;
      } catch (Exception ex) {
	      ErrorHandler.handle(ex);
	      return false;
      }

		}

    @Override
    protected final void onPreExecute() {
    	try {
        // Shows the spinner before the background work starts. A failure here is reported without
        // stopping the task.
        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
    	} catch (Exception ex) {
    		ErrorHandler.handle(ex);
    	}
    }

    @Override
    protected final void onPostExecute(Object result) {
		  // After the fragment is detached, getString and getActivity are no longer usable, so
		  // every UI update is skipped.
		  if (!isAdded()) {
	      return;
		  }

      // A new card is built on every load so its rows reflect the current sign-in state. setCard
      // is used the first time the view gets a card, and replaceCard on later loads.
      AccountCard card = new AccountCard(appContext);
		 	card.init();

		  if (accountCard.getCard() == null) {
		  	accountCard.setCard(card);
		  } else {
		  	accountCard.replaceCard(card);
		  }

		  accountCard.setVisibility(View.VISIBLE);

      ForumCard newForumCard = new ForumCard(appContext);
		 	newForumCard.init();

		  if (forumCard.getCard() == null) {
		  	forumCard.setCard(newForumCard);
		  } else {
		  	forumCard.replaceCard(newForumCard);
		  }

		  forumCard.setVisibility(View.VISIBLE);

      try {
      	// hide waiting
        View view = getView();
        // The fade animation only plays the effect, and ProgressHideListener sets the bar to GONE
        // when it ends so the bar does not reappear afterwards.
        if (null != view) {
	        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
	        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
	        animation.setAnimationListener(new ProgressHideListener(progressBar));
	        progressBar.startAnimation(animation);
        }
      } catch (Exception ex) {
      	ErrorHandler.handle(ex);
      }
    }

    @Override
    protected final void onCancelled() {
    }

  }

	/**
	 * The header shows the username and avatar when signed in with a non-empty username, and a
	 * generic title with the default avatar otherwise. Rows come from initCard each time the
	 * library asks for children.
	 */
	public final class AccountCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public AccountCard(Context context) {
				super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
				// Create header
				AccountHeaderCard header = new AccountHeaderCard(getContext());
				if(account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
					header.setTitle(account.user.userName);
					header.avatarUrl = account.user.avatarUrl;
				} else {
					header.setTitle(getString(R.string.account));
				}
				return header;
		}

		@Override
		protected final void setupCard() {
	  		setClickable(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
				// The item list is rebuilt on every call, so a reused card still reflects the
				// account's state at that moment.
				initCard();
				return items;
		}

		/**
		 * When signed out, the rows are Sign in and, if allowed, Sign up. When signed in, the rows
		 * are Messages and Conversations when each is enabled, then Profile and Sign out. For
		 * example, a guest whose forum has signUpEnabled "1" sees two rows, and a signed-in user
		 * with only messaging enabled sees three.
		 */
		private void initCard() {
			items = new ArrayList<CardWithList.ListObject>();

			if(!account.isSignedIn()) {
				AccountItemCard card0 = new AccountItemCard(this);
				card0.label = getString(R.string.sign_in);
				card0.key = "SIGNIN";
				card0.iconRes = R.drawable.ic_person_grey600_18dp;
		  	items.add(card0);
			}

			// Sign-up is offered only when the config exists and its flag is exactly the string
			// "1". A flag of "0", a null flag or a null config hides the row.
			if(!account.isSignedIn() && account.forumConfig != null
					&& account.forumConfig.signUpEnabled != null
					&& account.forumConfig.signUpEnabled.equals("1")) {
				AccountItemCard card0 = new AccountItemCard(this);
				card0.label = getString(R.string.sign_up);
				card0.key = "SIGNUP";
				card0.iconRes = R.drawable.ic_person_grey600_18dp;
		  	items.add(card0);
			}
			
			if(account.isSignedIn() && account.isMessagingEnabled()) {
				AccountItemCard card0 = new AccountItemCard(this);
				card0.label = getString(R.string.messages);
				card0.key = "MESSAGE";
				card0.iconRes = R.drawable.ic_message_grey600_18dp;
		  	items.add(card0);
			}
			
			if(account.isSignedIn() && account.isConversationEnabled()) {
				AccountItemCard card0 = new AccountItemCard(this);
				card0.label = getString(R.string.conversations);
				card0.key = "CONVERSATION";
				card0.iconRes = R.drawable.ic_message_grey600_18dp;
		  	items.add(card0);
			}
			
			if(account.isSignedIn()) {
				AccountItemCard card0 = new AccountItemCard(this);
				card0.label = getString(R.string.profile);
				card0.key = "PROFILE";
				card0.iconRes = R.drawable.ic_account_circle_grey600_48dp;
		  	items.add(card0);
			}
			
			if(account.isSignedIn()) {
				AccountItemCard card0 = new AccountItemCard(this);
				card0.label = getString(R.string.sign_out);
				card0.key = "SIGNOUT";
				card0.iconRes = R.drawable.ic_person_grey600_18dp;
		  	items.add(card0);
			}
		}

	  @Override
	  public final View setupChildView(CardWithList.ListObject card, View view) {
	    TextView label = (TextView) view.findViewById( R.id.row_label);
	    TextView value = (TextView) view.findViewById( R.id.row_value);
	    ImageView icon = (ImageView) view.findViewById( android.support.v4.R.id.icon );
	    AccountItemCard accCard = (AccountItemCard) card;

	    label.setText(accCard.label);
	    value.setText(accCard.value);
	    icon.setImageResource(accCard.iconRes);
	    // Alpha 200 of 255 tints the icon a mostly opaque blue, whatever drawable the row uses.
	    icon.setColorFilter(Color.argb(200, 60, 178, 239));
	    return view;
	  }
	    
		@Override
		public final int getChildLayoutId() {
			if(appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * The key chosen in initCard decides what a click does. Keys matched by no branch do
		 * nothing.
		 */
		public final class AccountItemCard extends CardWithList.DefaultListObject {
	    public String label, value;
	    public int iconRes;
	    public String key;

			public AccountItemCard(Card parentCard) {
					super(parentCard);
			    setOnItemClickListener(new CardWithList.OnItemClickListener() {
			      @Override
			      public final void onItemClick(CardWithList.ListObject card) {
			      	AccountItemCard accCard = (AccountItemCard) card;
              if(accCard.key.equals("MESSAGE")) {
	            	Intent intent = new Intent(appContext, ForumMessageActivity.class);
              	intent.putExtra("ARG_MODULE_ID", moduleId);
	            	appContext.startActivity(intent);
              } else if(accCard.key.equals("CONVERSATION")) {
	            	Intent intent = new Intent(appContext, ForumConversationActivity.class);
              	intent.putExtra("ARG_MODULE_ID", moduleId);
	            	appContext.startActivity(intent);
              } else if(accCard.key.equals("SETTINGS")) {
	            	Intent intent = new Intent(appContext, ForumSettingsActivity.class);
              	intent.putExtra("ARG_MODULE_ID", moduleId);
	            	appContext.startActivity(intent);
              } else if(accCard.key.equals("PEOPLE")) {
	            	Intent intent = new Intent(appContext, ForumPeopleActivity.class);
              	intent.putExtra("ARG_MODULE_ID", moduleId);
	            	appContext.startActivity(intent);
              } else if(accCard.key.equals("PROFILE")) {
                // Signed-in state is checked again at click time, since the account may have been
                // signed out after the row was built.
                if(account.isSignedIn()) {
  	            	Intent intent = new Intent(appContext, ForumProfileActivity.class);
                	intent.putExtra("ARG_MODULE_ID", moduleId);
                	intent.putExtra("ARG_USER_NAME", account.user.userName);
                	intent.putExtra("ARG_USER_ID", account.user.userId);
  	            	appContext.startActivity(intent);                  
                }
              } else if(accCard.key.equals("SIGNIN")) {
            	  Intent intent = new Intent(appContext, ForumSignInActivity.class);
            	  intent.putExtra("ARG_MODULE_ID", moduleId);
                // Sign-in and sign-up are started through the host activity, so their results,
                // with request codes 3 and 7, are delivered to that activity.
                getActivity().startActivityForResult(intent, 3);
              } else if(accCard.key.equals("SIGNUP")) {
            	  Intent intent = new Intent(appContext, ForumSignUpActivity.class);
            	  intent.putExtra("ARG_MODULE_ID", moduleId);
                getActivity().startActivityForResult(intent, 7);
              } else if(accCard.key.equals("SIGNOUT")) {
                // A confirmation dialog guards sign-out. Choosing no dismisses it with no other
                // effect.
                new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.sign_out_prompt))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                      //forget current user and stored credentials
                      account.user = null;
                      // With the user cleared and both stored credentials set to null, a later
                      // LoadAccountTask finds no stored username or password to sign in with. The
                      // server session is then cleared in the background while MainActivity
                      // refreshes at once, without waiting for that task.
                      appContext.credentialStore.setUsername(account, null);
                      appContext.credentialStore.setPassword(account, null);
                      //remove session
                      new ClearSessionTask().execute();
          	        	((MainActivity)getActivity()).refresh();
                    }
                }).setNegativeButton(getString(R.string.no), null).show();
            	}
	      		}
			    });		
			}
			}
			
  		/**
  		 * Loads the avatar with Fresco from avatarUrl, or from the theme's bundled default avatar
  		 * when the URL is empty. Passing the old controller lets Fresco reuse it when the header
  		 * is rebound, and tap-to-retry is turned off.
  		 */
  		public final class AccountHeaderCard extends CardHeader {
  			public String avatarUrl;

  		  public AccountHeaderCard(Context context) {
  		      super(context, R.layout.forum_account_cardwithlist_header_main);
  		  }

  			@Override
  			public final void setupInnerViewElements(View view) {
  				if (view != null){
  					SimpleDraweeView avatar = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
  			    if (avatar!=null){
  				    try {
  					    // Either a null or an empty URL counts as no avatar. The default drawable
  					    // then matches the dark or light theme.
  					    if(TextUtils.isEmpty(avatarUrl)) {
  					    	if(appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
  					    		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
  					              .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
  					    		builder.setTapToRetryEnabled(false);
   							    avatar.setController(builder
  					              .setOldController(avatar.getController()).build());
 							    } else {
 							    	PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
  					              .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
 							    	builder.setTapToRetryEnabled(false);
   							    avatar.setController(builder
  					              .setOldController(avatar.getController()).build());
 							    }
  					    } else {
  					    	PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
   					              .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
  					    	builder.setTapToRetryEnabled(false);
   					      avatar.setController(builder
  					              .setOldController(avatar.getController()).build());
  					    }
  			      } catch (Exception ex)  {
  			      	ErrorHandler.handle(ex);
  			      }
  			    }

  			    // mTitle holds the value given to setTitle in initCardHeader. Its color follows
  			    // the same "DARK" check as the layouts.
  			    TextView title = (TextView)view.findViewById(R.id.card_header_title);
  			    if (title!=null){
  			        title.setText(mTitle);
  			        if(appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
  			        	title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
  			        } else {
  			        	title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
  			        }
  			    }
  				}
  			}
  		}  	
	}

	/**
	 * Lists a People row when the forum allows it and always a Statistics row, so the card never
	 * has fewer than one row.
	 */
	public final class ForumCard extends CardWithList {
		private List<CardWithList.ListObject> items;

		public ForumCard(Context context) {
				super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			// Create header
			ForumHeaderCard header = new ForumHeaderCard(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected final void setupCard() {
	  		setClickable(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
				initCard();
				return items;
		}

		private void initCard() {
			items = new ArrayList<CardWithList.ListObject>();

			// People
			boolean showPeople = false;
			// People needs a loaded config and an account that is not restricted, plus either the
			// flag "1" or a signed-in user. For example, a signed-in user on a forum with the flag
			// "0" sees it, a guest there does not, and a restricted account never does.
			if(account.forumConfig != null && !account.isRestricted()
					&& (account.forumConfig.peopleEnabled != null && account.forumConfig.peopleEnabled.equals("1") 
					|| account.isSignedIn())) {
				showPeople = true;
			}
			if(showPeople) {
				ForumItemCard card0 = new ForumItemCard(this);
				card0.label = getString(R.string.people);
				card0.key = "PEOPLE";
				card0.iconRes = R.drawable.ic_group_grey600_48dp;
		  	items.add(card0);
			}
			
			// Statistics
			ForumItemCard statisticsCard = new ForumItemCard(this);
			statisticsCard.label = getString(R.string.statistics);
			statisticsCard.key = "STATISTICS";
			statisticsCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
	  	items.add(statisticsCard);
		}

	  @Override
	  public final View setupChildView(CardWithList.ListObject card, View view) {
	    TextView label = (TextView) view.findViewById( R.id.row_label);
	    TextView value = (TextView) view.findViewById( R.id.row_value);
	    ImageView icon = (ImageView) view.findViewById( android.support.v4.R.id.icon );
	    ForumItemCard itemCard = (ForumItemCard) card;

	    label.setText(itemCard.label);
	    value.setText(itemCard.value);
	    icon.setImageResource(itemCard.iconRes);
	    icon.setColorFilter(Color.argb(200, 60, 178, 239));
	    return view;
	  }

		@Override
		public final int getChildLayoutId() {
			if(appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Clicks are dispatched on the key. STATISTICS and PEOPLE open their screens with the
		 * module id, and any other key does nothing.
		 */
		public final class ForumItemCard extends CardWithList.DefaultListObject {
	    public String label, value;
	    public int iconRes;
	    public String key;

			public ForumItemCard(Card parentCard) {
				super(parentCard);
		    setOnItemClickListener(new CardWithList.OnItemClickListener() {
		      @Override
		      public final void onItemClick(CardWithList.ListObject card) {
		      	ForumItemCard itemCard = (ForumItemCard) card;
            if(itemCard.key.equals("STATISTICS")) {
            	Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
            	intent.putExtra("ARG_MODULE_ID", moduleId);
            	appContext.startActivity(intent);
            } else if(itemCard.key.equals("PEOPLE")) {
            	Intent intent = new Intent(appContext, ForumPeopleActivity.class);
            	intent.putExtra("ARG_MODULE_ID", moduleId);
            	appContext.startActivity(intent);
            }
      		}
		    });		
			}
			}
			
  		/**
  		 * Unlike AccountHeaderCard, an empty avatarUrl hides the image view entirely instead of
  		 * showing a default avatar.
  		 */
  		public final class ForumHeaderCard extends CardHeader {
  			public String avatarUrl;

  		  public ForumHeaderCard(Context context) {
  		      super(context, R.layout.forum_account_cardwithlist_header_main);
  		  }

  			@Override
  			public final void setupInnerViewElements(View view) {
  				if (view != null){
  					SimpleDraweeView avatar = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
  			    if (avatar!=null){
  				    if(TextUtils.isEmpty(avatarUrl)) {
  				    	avatar.setVisibility(View.GONE);
  				    } else {
  				    	try {
  				    		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
  					              .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
  				    		builder.setTapToRetryEnabled(false);
  					      avatar.setController(builder
  					              .setOldController(avatar.getController()).build());
  				    	} catch (Exception ex)
  				    	{
  				    		ErrorHandler.handle(ex);
  				    	}
  				    }
  			    }

  			    TextView title = (TextView)view.findViewById(R.id.card_header_title);
  			    if (title!=null){
  			        title.setText(mTitle);
  			        if(appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
  			        	title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
  			        } else {
  			        	title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
  			        }
  			    }
  				}
  			}
  		}  	
	}

	/**
	 * Runs the server sign-out in the background, then drops the manager's session and cookies.
	 */
	private final class ClearSessionTask extends BackgroundTask {
		private boolean cleared;
		@Override
		protected final Object doInBackground() {
	    cleared = appContext.forumManager.signOut(moduleId);
      // The session and cookies are cleared whatever signOut returned, so local state ends up
      // signed out even if the server call reported failure.
      appContext.forumManager.session = null;
      appContext.forumManager.cookies = null;
	  	return null;
		}

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final void onPostExecute(Object result) {
    	try {
		    if (!isAdded()) {
	        return;
		    }
    	} catch (Exception ex) {
    		ErrorHandler.handle(ex);
    	}
    }

    @Override
    protected final void onCancelled() {
    }

	}
  
  /**
   * Hides the progress bar for good once its fade-out ends. Without this, the view would show
   * again when the animation stops.
   */
  final class ProgressHideListener implements Animation.AnimationListener {
  	private ProgressBar progressBar;

  	public ProgressHideListener(ProgressBar progressBar) {
  		this.progressBar = progressBar;
  	}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

  }

	@Override
	public final boolean onClose() {
    // Returning false lets the SearchView do its default close handling: clearing the query and
    // collapsing.
    return false;
	}

	@Override
	public final boolean onQueryTextChange(String query) {
    // No live search runs as the user types. Only a submitted query opens the search screen.
    return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Opens the forum search screen with this module and the query, then collapses the search
		// item. Returning true marks the query as handled, so the SearchView does not launch its
		// own search intent.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
  	appContext.startActivity(intent);
    searchMenuItem.collapseActionView();
    return true;
	}

}
