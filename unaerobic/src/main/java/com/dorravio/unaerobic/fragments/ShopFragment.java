/*
 * Shows ShopService's items in a ListView and records which ones the user has seen. When the
 * fragment becomes visible it marks the on-screen rows seen, and a drag that reaches the bottom
 * marks the last item. Both then post ShopListUpdatedEvent, which this fragment receives while
 * resumed and uses to reload its rows. A tap, when MenuActivity reports internet, may first show a
 * coupon dialog and then opens the item's link through an installed app when possible, else its
 * plain link. Taps and seen-marking index ShopService's list by row position, so the adapter must
 * hold that same list.
 */
package com.dorravio.unaerobic.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorravio.unaerobic.App;
import com.dorravio.unaerobic.MenuActivity;
import com.dorravio.unaerobic.R;
import com.dorravio.unaerobic.events.BusProvider;
import com.dorravio.unaerobic.shop.ShopItem;
import com.dorravio.unaerobic.shop.ShopListUpdatedEvent;
import com.dorravio.unaerobic.shop.ShopService;
import com.squareup.otto.Subscribe;
import com.nostra13.universalimageloader.imageloader.DisplayImageOptions;
import com.nostra13.universalimageloader.imageloader.ImageLoader;
import com.nostra13.universalimageloader.imageloader.ImageLoadingListener;

import java.util.List;

public final class ShopFragment extends Fragment {
    private ListView _listView;
    /**
     * _visible mirrors the last value given to setMenuVisibility; the scroll listener marks items
     * as seen only while it is true, so scrolling while hidden records nothing.
     */
    private ItemAdapter _adapter; private boolean _visible = false;
    public static ShopFragment newInstance() {
        return new ShopFragment();
    }
    public ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The clicked position indexes ShopService's current list directly, not the adapter, so the
     * rows must follow that list's order. setItems is called with the service's list on view
     * creation, on becoming visible and on each ShopListUpdatedEvent.
     */
    AdapterView.OnItemClickListener listener = (parent, v, position, id) -> {
        if(((MenuActivity)getActivity()).haveInternet()){
            final ShopItem shopItem = ShopService.INST.getShopItems().get(position);
            // A null or empty promocode skips the dialog and opens the link at once.
            if (!TextUtils.isEmpty(shopItem.getPromocode())) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                String message = "Use coupon code '" + shopItem.getPromocode() + "' to get 5% discount!";
                alertDialog.setMessage(message);
                alertDialog
                        .setPositiveButton("OK", (dialog, which) -> _openExternal(shopItem));
                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {
                _openExternal(shopItem);
            }
        }
        else{
            Toast.makeText(getActivity(),getActivity().getString(R.string.noConnectVid),Toast.LENGTH_SHORT).show();
        }
    };

    public ShopFragment() {
        // Created once in the constructor, so the same adapter is reattached whenever onCreateView
        // builds a new list view.
        _adapter = new ItemAdapter();
    }
    private void _openExternal(ShopItem shopItem) {
        // Sends an analytics click event labelled with the item name, only on API level 14 and
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Tracker t = ((App) getActivity().getApplication()).getDefaultTracker();
            // Build and send an Event.
            t.send(new HitBuilders.EventBuilder().setCategory("ShopItem").setAction("Click").setLabel(shopItem.getName()).build());
        }
        // Prefer Messenger, then the Facebook app, then the plain link
        Intent intent;
        try {
            // Throwing here sends a missing message link into the same catch as a missing app, so
            // both fall through to the next choice.
            if(shopItem.getFbMessageLink() == null) throw new NullPointerException();
            // getPackageInfo throws when the package is not installed, which is how the app's
            // presence is tested; the returned info is ignored.
            getActivity().getPackageManager().getPackageInfo("com.facebook.orca", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shopItem.getFbMessageLink()));
        } catch (Exception e) {
            try {
                // Same test for the second app link. For example, a null message link, a set
                // fbLink and an installed com.facebook.katana give a view intent for fbLink.
                if(shopItem.getFbLink() == null) throw new NullPointerException();
                getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shopItem.getFbLink()));
            } catch (Exception e1) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shopItem.getLink()));
            }
        }
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_shop, container, false);
        _listView = (ListView) view.findViewById(R.id.video_list);
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(listener);
        _listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int _scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stored because onScroll receives no scroll state of its own.
                _scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // User dragged to the bottom: mark the last item as seen
                if (!_listView.canScrollVertically(1) && _visible && _scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    final List<ShopItem> items = ShopService.INST.getShopItems();
                    ShopService.INST.onShopItemSeen(items.get(items.size() - 1).getName());
                    // While this fragment is registered, the post reaches its own
                    // onShopListUpdated and refreshes the rows.
                    BusProvider.INST.getBus().post(new ShopListUpdatedEvent());
                }
            }
        });
        _adapter.setItems(ShopService.INST.getShopItems());
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.INST.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.INST.getBus().unregister(this);
    }

    /** The service's list was replaced: the rows and their clicks follow the new one. */
    @Subscribe
    public void onShopListUpdated(ShopListUpdatedEvent event) {
        // Runs only between onResume and onPause, when the fragment is registered.
        _adapter.setItems(ShopService.INST.getShopItems());
    }

    @Override
    public void onDestroy() {
        imageLoader.stop();

        super.onDestroy();
    }


        @Override
public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        _visible = visible;
        // Without an activity the visibility flag is still stored, but nothing is tracked, loaded
        // or marked.
        if (getActivity() == null) {
            return;
        }
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Tracker t = ((App) getActivity().getApplication()).getDefaultTracker();
                t.setScreenName("ShopFragment");
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }

            final List<ShopItem> items = ShopService.INST.getShopItems();
            // The adapter is refreshed even when the list view does not exist yet; only the
            // seen-marking needs the view.
            _adapter.setItems(items);
            if (_listView == null) {
                return;
            }
            // Visible positions are inclusive and index the service's list: with rows 2 through 5
            // on screen, the loop marks four items seen.
            final int start = _listView.getFirstVisiblePosition();
            final int end = _listView.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                ShopService.INST.onShopItemSeen(items.get(i).getName());
            }
            BusProvider.INST.getBus().post(new ShopListUpdatedEvent());
        }
    }
    /**
     * Holds the list reference given to setItems and renders each row from it; getItem and
     * getItemId both return the position, not a ShopItem.
     */
    class ItemAdapter extends BaseAdapter {
        private List<ShopItem> _items;
        public void setItems(List<ShopItem> items) {
            _items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first setItems the list is null and the adapter reports zero rows.
            return _items == null ? 0 : _items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; its child views are
            // looked up once and kept in a ViewHolder tag for reuse.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.item_shop, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(_items.get(position).getName());
            holder.price.setText(_items.get(position).getPrice());
            holder.description.setText(_items.get(position).getDescription());
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .build();
            // The name text doubles as load status: it shows a placeholder while loading, a
            // failure message on error, and the item's name again when the image arrives.
            imageLoader.displayImage(_items.get(position).getImageUrl(),  holder.image, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted() {
                    holder.name.setText("...loading...");
                }

                @Override
                public void onLoadingFailed() {
                    holder.name.setText("No connection");
                }

                @Override
                public void onLoadingComplete() {
                    holder.name.setText(_items.get(position).getName());
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView name;
            public ImageView image;
            public TextView price;
            public TextView description;
        }
    }
}
