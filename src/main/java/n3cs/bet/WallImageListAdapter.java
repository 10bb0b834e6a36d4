/*
 * Binds WallMain's image list to a grid: each cell is inflated once and carries a ViewHolder,
 * which also serves as the NBitmap callback for that cell's background load. getView shows an
 * item's bitmap when one is held and the item is not offline. Otherwise it starts a load, shows
 * the progress bar and stamps the start time on the item's server record. It also starts extra
 * loads for neighbouring items. When a load ends, onLoadBitmap either resizes the image to main's
 * width and height and adds the transfer to the server's statistics, or draws an offline
 * placeholder. It then shows the result if a view is attached and puts the bitmap into a new
 * NParcel on the item.
 */
package n3cs.bet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Date;

import n3cs.R;
import n3cs.util.NBitmap;
import n3cs.util.NOnLoadBitmap;
import n3cs.util.NParcel;
import n3cs.util.NUtility;

public class WallImageListAdapter extends BaseAdapter {

    private WallMain main;
    /**
     * Taken once from main.getDataList(). Each setData call builds a new list object, so this
     * adapter keeps reading the list that existed when it was created.
     */
    private ArrayList<WallBitmapItem> arrayList;
    private LayoutInflater layoutInflater;
    /**
     * When false, getView returns the cell without clearing, binding or loading anything, and no
     * preloads start.
     */
    private boolean enabled;

    public WallImageListAdapter(WallMain main) {
        this.main = main;
        arrayList = this.main.getDataList();
        layoutInflater = LayoutInflater.from(this.main.mainApp);
        enabled = true;
    }

    public int getCount() {
        return arrayList.size();
    }

    public Object getItem(int i) {
        return arrayList.get(i);
    }

    /**
     * The id is just the position, so ids shift if the list is reordered.
     */
    public long getItemId(int i) {
        return i;
    }

    public void setEnabled(boolean en) { enabled = en; }

    /**
     * Holders made for preloads never get an imageView, so their results land only in the item.
     */
    class ViewHolder extends NOnLoadBitmap {
        int position;
        WallBitmapItem item;
        ImageView imageView;

        ViewHolder(Context ctx, WallBitmapItem i) {
            context = ctx;
            item = i;
            imageView = null;
        }

        @Override
        public void onLoadBitmap(NBitmap bitmap) {
            // The task is cleared before any branch runs, so a finished holder is not later
            // treated as still loading when its cell is recycled.
            nBitmap.clearTask();
            if (bitmap.getNewBitmap() != null) {
                main.mainApp.endOnline();

                bitmap.setBitmap();

                int w = main.getWidth();
                int h = main.getHeight();
                // The source is resized to the screen size that WallMain measured at construction,
                // the same size the cells are laid out at.
                Bitmap bmp = NUtility.getResizedBitmap(bitmap.getBitmap(), w, h);

                // Transfer statistics are counted only for items whose data does not contain
                // "img".
                if (!item.getData().contains("img")) {
                    int sn = item.getSelServer();
                    if (sn < main.getServersCount()) {
                        WallServerData sd = main.getServersArray().get(sn);
                        sd.size += bitmap.size;
                        sd.time += bitmap.tEnd - bitmap.tStart;
                        sd.status = "OK";
                        sd.n++;
                        // The rate is cumulative: total size over total time across all loads
                        // counted for this server. For example, 500000 over 250 gives 2000 per
                        // unit of tEnd - tStart.
                        sd.transfer = (int)(sd.size / sd.time);

                        // n starts at 0 and is only incremented above, so this holds after every
                        // counted load and selectServer(1) runs each time.
                        if (sd.n >= 1)
                            main.selectServer(1);
                    }
                }
                item.setBitmap(bmp);
                // Clearing offline lets getView reuse this bitmap instead of loading again.
                item.offline = false;
            }
            else {
                // Load failed: draw an "offline" placeholder in place of the image
                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                item.setBitmap(Bitmap.createBitmap(
                        main.getWidth(), main.getHeight(), conf));
                item.offline = true;

                Canvas canvas = new Canvas(item.getBitmap());
                Drawable d = main.mainApp.getResources().getDrawable(R.drawable.ic_cloud_off);
                // The placeholder was created at main's size, so the ratio is 1 and the icon keeps
                // its intrinsic size. For example, 96 * 1080 / 1080 = 96.
                int iw = (int) ((float)d.getIntrinsicWidth() * item.getBitmap().getWidth() / main.getWidth());
                int ih = (int) ((float)d.getIntrinsicHeight() * item.getBitmap().getHeight() / main.getHeight());
                // This centres the icon. On a 1080x1920 canvas a 96x96 icon gets bounds (492, 912,
                // 588, 1008).
                d.setBounds((canvas.getWidth() - iw) / 2, (canvas.getHeight() - ih) / 2, (canvas.getWidth() + iw) / 2, (canvas.getHeight() + ih) / 2);
                d.draw(canvas);

                main.gotoOffline();
            }

            if (item.getBitmap() != null) {
                // A null imageView marks a preload holder; only the item is updated then.
                if (imageView != null) {
                    imageView.setImageBitmap(item.getBitmap());
                    imageView.getLayoutParams().width = main.getWidth();
                    imageView.getLayoutParams().height = main.getHeight();
                    imageView.requestLayout();
                    if (getProgressBar() != null)
                        getProgressBar().hide();
                }

                // A fresh parcel is made for every finished load, replacing any earlier one on the
                // item.
                item.parcel = new NParcel<>(Bitmap.CREATOR);
                item.parcel.put(item.bitmap);
            }
            item.delBitmap();
            bitmap.delBitmaps();
        }
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        WallBitmapItem item = arrayList.get(pos);
        ViewHolder holder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.grid_items, viewGroup, false);
            holder = new ViewHolder(main.mainApp, item);
            holder.imageView = view.findViewById(R.id.lv_image);
            holder.setProgressBar(view.findViewById(R.id.lv_progress));
            view.setTag(holder);
        }
        else {
            // A recycled cell's holder is reused, so its imageView and progress bar now serve this
            // position.
            holder = (ViewHolder)view.getTag();
            // A recycled holder may still be loading its previous item. Its callback would
            // write to holder.item, which is about to refer to this item.
            if (holder.nBitmap != null && holder.nBitmap.getTask() != null) {
                holder.nBitmap.getTask().cancel(true);
                holder.nBitmap.clearTask();
            }
            holder.item = item;
        }

        if (!enabled)
            return view;

        // The image is cleared first so a recycled cell never shows the previous item's picture
        // while this one loads.
        holder.imageView.setImageBitmap(null);
        holder.imageView.getLayoutParams().width = main.getWidth();
        holder.imageView.getLayoutParams().height = main.getHeight();
        holder.imageView.requestLayout();

        holder.position = pos;
        if (holder.imageView != null) {
            // An offline item is loaded again even though it holds the placeholder bitmap.
            if (item.getBitmap() != null && !item.offline) {
                holder.imageView.setImageBitmap(item.getBitmap());
                holder.imageView.getLayoutParams().width = main.getWidth();
                holder.imageView.getLayoutParams().height = main.getHeight();
                holder.imageView.requestLayout();
                if (holder.getProgressBar() != null)
                    holder.getProgressBar().hide();
            }
            else {
                // Purpose 0 and no save name: list images are only displayed, never written to a
                // file.
                holder.nBitmap = new NBitmap(holder, 0, null);
                holder.nBitmap.Load(item.getUrl(main, WallMain.ADR_LIST, pos));

                int sn = item.getSelServer();
                // The start time lets the server's load time be measured; indexes outside
                // 0..serversCount-1 are skipped.
                if (sn > -1 && sn < main.getServersCount())
                    main.getServersArray().get(sn).startTime = new Date().getTime();
                item.inProgress = true;


                if (holder.getProgressBar() != null)
                    holder.getProgressBar().show();
            }
        }

        if (pos == 0) {
            // No server chosen yet: preload the first items to probe the servers
            if (main.getSelServer() < 0)
            for (int i = 1; i < main.getServersCount(); i++) {
                if (i >= arrayList.size())
                    continue;

                WallBitmapItem pItem = arrayList.get(i);
                // Items that already hold a bitmap are not loaded again.
                if (pItem.getBitmap() == null) {
                    ViewHolder preloadHolder = new ViewHolder(main.mainApp, pItem);
                    preloadHolder.position = i;
                    preloadHolder.nBitmap = new NBitmap(preloadHolder, 0, null);
                    preloadHolder.nBitmap.Load(pItem.getUrl(main, WallMain.ADR_LIST, i));

                    int sn = pItem.getSelServer();
                    if (sn > -1 && sn < main.getServersCount())
                        main.getServersArray().get(sn).startTime = new Date().getTime();
                }
            }
        }
        else
        {
            // Preload the next two items
            if (pos + 1 < arrayList.size()) {
                // For these lookahead loads no server start time is stamped.
                WallBitmapItem pItem = arrayList.get(pos + 1);
                if (pItem.getBitmap() == null) {
                    ViewHolder preloadHolder = new ViewHolder(main.mainApp, pItem);
                    preloadHolder.position = pos + 1;
                    preloadHolder.nBitmap = new NBitmap(preloadHolder, 0, null);
                    preloadHolder.nBitmap.Load(pItem.getUrl(main, WallMain.ADR_LIST, pos + 1));
                }
            }

            if (pos + 2 < arrayList.size()) {
                WallBitmapItem pItem = arrayList.get(pos + 2);
                if (pItem.getBitmap() == null) {
                    ViewHolder preloadHolder = new ViewHolder(main.mainApp, pItem);
                    preloadHolder.position = pos + 2;
                    preloadHolder.nBitmap = new NBitmap(preloadHolder, 0, null);
                    preloadHolder.nBitmap.Load(pItem.getUrl(main, WallMain.ADR_LIST, pos + 2));
                }
            }
        }

        return view;
    }
}
