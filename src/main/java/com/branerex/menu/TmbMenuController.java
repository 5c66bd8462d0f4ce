/*
 * Drives a navigation list inside a given menu layout. The constructor finds the root view, adds a
 * header with bookmark, tickets and login buttons, fills an adapter with all menu items, wires the
 * clicks and refreshes once. Header and list clicks both lead to a TmbPack, which onPack turns
 * into a fragment through FragmentFactory and passes to the activity. refreshMenu redraws the user
 * area and the items and checks the row for the top fragment's screen. ListView positions are item
 * indexes plus one because of the header row.
 */
package com.branerex.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.branerex.activity.TmbActivity;
import com.branerex.app.R;
import com.branerex.common.TmbApp;
import com.branerex.factory.FragmentFactory;
import com.branerex.fragment.BaseFragment;
import com.branerex.manager.network.ImageLoader;
import com.branerex.menu.navdrawermenu.TmbNavDrawerMenuAdapter;
import com.branerex.model.TmbPack;
import com.branerex.model.TmbUrl;
import com.branerex.model.obj.TmbMenuItem;
import com.branerex.model.obj.TmbUsr;
import com.branerex.util.TmbLogger;
import com.branerex.view.listener.TmbOnItemClickListener;

import java.util.List;

public abstract class TmbMenuController {
    /**
     * Counts instances across every controller subclass, so each logger tag is distinct. For
     * example, the second TmbFixedMenuController logs as TmbFixedMenuController1.
     */
    private static int sID = 0;
    protected TmbLogger mLogger = TmbLogger.getInstance(this.getClass().getSimpleName() + (sID++));
    protected TmbActivity mActivity;
    protected View mMenuRoot;
    protected ListView mMenuListView;
    private TmbNavDrawerMenuAdapter mMenuAdapter;
    private int mMenuLayoutId=0;
    protected TmbMenuController(TmbActivity tmbActivity, int id) {
        mActivity = tmbActivity;
        mMenuLayoutId = id;

        // The layout with this id must already be in the activity's view and must contain the
        // menu_root ListView; otherwise the calls below throw a NullPointerException.
        mMenuRoot = mActivity.findViewById(id);
        mMenuListView = (ListView) mMenuRoot.findViewById(R.id.menu_root);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is added as the first list row, which moves every adapter item down one
        // position in the ListView.
        View headerView = inflater.inflate(R.layout.menu_nav_drawer_header, null, false);
        OnClickListener headerOnClickListener = new OnClickListener(){
            @Override
            public void onClick(View v) {
                // mHandlingClick is shared by header and list clicks, and it drops a click that
                // arrives while another is still being handled.
                if (mHandlingClick){
                    return;
                }
                mHandlingClick = true;
                if (mActivity == null){
                    return;
                }
                int id = v.getId();
                switch (id){
                    case R.id.menu_header_bookmark:{
                        onScreen(TmbUrl.Screen.BOOKMARK, true);
                        break;
                    }
                    case R.id.menu_header_tickets:{
                        onScreen(TmbUrl.Screen.TIX, true);
                        break;
                    }
                    case R.id.menu_header_login:{
                        TmbUsr curUsr = TmbUsr.usrCurrent(mActivity);
                        // A user counts as logged in only when pub is set, and then this button
                        // logs out instead of opening the login screen.
                        if ((null != curUsr) && curUsr.pub){
                            TmbApp.logout();
                        } else {
                            // Login keeps the current fragment, while bookmark and tickets pass
                            // true to clear it.
                            onScreen(TmbUrl.Screen.LOGIN, false);
                        }
                        break;
                    }
                }

                mHandlingClick = false;
            }
        };
        View bookmark = headerView.findViewById(R.id.menu_header_bookmark);
        bookmark.setOnClickListener(headerOnClickListener);
        View tickets = headerView.findViewById(R.id.menu_header_tickets);
        tickets.setOnClickListener(headerOnClickListener);
        View login = headerView.findViewById(R.id.menu_header_login);
        login.setOnClickListener(headerOnClickListener);
        mMenuListView.addHeaderView(headerView);

        mMenuAdapter = new TmbNavDrawerMenuAdapter(mActivity);
        mMenuAdapter.setDataSet(TmbMenuItem.getAllMenu());
        mMenuAdapter.setCacheData(false);
        mMenuListView.setAdapter(mMenuAdapter);
        mMenuAdapter.setTmbOnItemClickListener(new TmbOnItemClickListener<TmbMenuItem>() {
            @Override
            public void onItemClick(View v, int idx, TmbMenuItem item) {
                if (mHandlingClick){
                    return;
                }
                mHandlingClick = true;
                onMenuItem(idx, item,  true);
                mHandlingClick = false;
            }
        });

        refreshMenu();
    }

    @Override
    protected void finalize() throws Throwable {
        mLogger.debug("finalize()");
        super.finalize();
    }

    /**
     * Finds the row whose item has the same screen as the given item. A null item clears the
     * checked row instead.
     */
    public void setCurrentItem(TmbMenuItem tmbMenuItem){
        ListView menuList = (ListView) mMenuRoot.findViewById(R.id.menu_root);
        if (menuList == null){
            return;
        }
        int currItemPos = -1;
        if (tmbMenuItem == null){
            //do nothing
        } else {
            currItemPos = 0;
            List<TmbMenuItem> menuItems = TmbMenuItem.getAllMenu();
            // An item with no match falls back to position 0.
            for (int i = 0; i < (menuItems.size()); i++){
                TmbMenuItem item = menuItems.get(i);
                // If several items share a screen, the last match wins.
                if (tmbMenuItem.getScreen() == item.getScreen()){
                    currItemPos = i;
                }
            }
        }

        // This branch is reached only for a null item, and it unchecks the current row if there is
        // one.
        if (currItemPos < 0){
            int posChecked = menuList.getCheckedItemPosition();
            if (posChecked == AdapterView.INVALID_POSITION){
                return;
            }
            menuList.setItemChecked(posChecked, false);
        } else {
            // The +1 skips the header row, so item index 2 checks ListView position 3.
            menuList.setItemChecked(currItemPos+1, true);
        }
    }

    /**
     * Reloads the user header and labels, resets the adapter to the current menu list, then checks
     * the row for the top fragment's screen.
     */
    public void refreshMenu(){
        refreshUser();

        TextView bookmarkText = (TextView) mMenuRoot.findViewById(R.id.menu_header_bookmark_text);
        TextView ticketsText = (TextView) mMenuRoot.findViewById(R.id.menu_header_tickets_text);

        bookmarkText.setText(mActivity.getResources().getString(R.string.menu_bookmark));
        ticketsText.setText(mActivity.getResources().getString(R.string.menu_ticket));

        List<TmbMenuItem> menuItems = TmbMenuItem.getAllMenu();
        mMenuAdapter.setDataSet(menuItems);
        mMenuAdapter.notifyDataSetChanged();

        // A screen is found only when the fragment at index 0 is a BaseFragment with a TmbUrl;
        // otherwise no row is checked here.
        TmbUrl.Screen newScreen = null;
        if (null != mActivity){
            FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if ((null != fragments) && (fragments.size() > 0)){
                Fragment topFragment = mActivity.findFragmentByIndex(0);
                if (topFragment instanceof BaseFragment){
                    BaseFragment baseFrag = (BaseFragment) topFragment;
                    if (null != baseFrag.getTmbUrl()){
                        newScreen = baseFrag.getTmbUrl().nativeScreen;
                    }
                }
            }

            final ListView menuList = (ListView) mMenuRoot.findViewById(R.id.menu_root);
            if (menuList == null){
                return;
            }
            if (null != newScreen) {
                for (int i = 0; i < (menuItems.size()); i++) {
                    TmbMenuItem item = menuItems.get(i);
                    if (newScreen == item.getScreen()) {
                        // The +1 offsets the header row, and every item with a matching screen
                        // gets checked.
                        menuList.setItemChecked(i+1, true);
                    }
                }
            }
        }
    }

    /**
     * With no user, or a user without pub set, the header shows the default image and the login
     * label. A pub user shows their name, with the cover image when its URL is non-empty and the
     * default image otherwise.
     */
    private void refreshUser() {
        final TmbUsr curUsr = TmbUsr.usrCurrent(mActivity);
        ImageView loginIcon = (ImageView) mMenuRoot.findViewById(R.id.menu_header_login_icon);
        TextView loginText = (TextView) mMenuRoot.findViewById(R.id.menu_header_login_text);
        if ((null == curUsr) || !curUsr.pub) {
            loginIcon.setImageResource(R.drawable.menu_profile_default_image);
            loginText.setText(mActivity.getResources().getString(R.string.menu_login));
        } else {
            String imgUrl = curUsr.coverImageURL();
            String name = curUsr.name;
            if ((null != imgUrl) && (imgUrl.length() > 0)) {
                ImageLoader.displayImage(imgUrl, loginIcon, R.drawable.menu_profile_default_image, null);
            } else {
                loginIcon.setImageResource(R.drawable.menu_profile_default_image);
            }
            loginText.setText(name);
        }
    }

    private boolean mHandlingClick = false;
    /**
     * idx is ignored, and only the item's pack decides where the menu goes.
     */
    protected void onMenuItem(int idx, TmbMenuItem item, boolean onScreen) {
        TmbPack pack = item.getPack();
        onPack(pack, onScreen);
    }
    /**
     * Wraps the screen in a TmbUrl and a pack so the header buttons follow the same path as list
     * items.
     */
    protected void onScreen(TmbUrl.Screen screen, boolean clearCurrent){
        mLogger.debug("onItemClick(screen: %s)", screen);
        TmbUrl url = new TmbUrl(screen);
        TmbPack pack = TmbPack.initWithTmbUrl(url);
        onPack(pack, clearCurrent);
    }
    protected void onPack(TmbPack pack, boolean clearCurrent) {
        Fragment f = FragmentFactory.Instance.get().getFragmentWithPack(pack);
        // Nothing opens when the factory returns null, or when the current fragment is already an
        // instance of the new fragment's class. For example, tapping bookmarks while on the
        // bookmark screen does nothing.
        if ((f == null) || f.getClass().isInstance(mActivity.currentFragment())) {
            return;
        }
        mActivity.onFragment(f, clearCurrent);
    }
    public View getMenuRoot() {
        return mMenuRoot;
    }

}
