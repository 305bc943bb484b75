// Stand-in for RecyclePagerAdapter (am.util.viewpager): a ViewPager adapter with RecyclerView-style
// view holders; pages that leave the pager are kept and bound again for the next page.
package am.util.viewpager.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses page holders: destroyItem detaches a holder's view and keeps the holder, and
 * instantiateItem takes the last kept one (creating one only when none is kept), rebinds it to the
 * new position and attaches its view.
 */
public abstract class RecyclePagerAdapter<VH extends RecyclePagerAdapter.PagerViewHolder> extends PagerAdapter {

    private final List<VH> recycled = new ArrayList<>();

    public abstract int getItemCount();

    public abstract VH onCreateViewHolder(ViewGroup container, int position);

    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        VH holder = recycled.isEmpty() ? onCreateViewHolder(container, position) : recycled.remove(recycled.size() - 1);
        holder.position = position;
        onBindViewHolder(holder, position);
        container.addView(holder.itemView);
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        VH holder = (VH) object;
        container.removeView(holder.itemView);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return object instanceof PagerViewHolder && ((PagerViewHolder) object).itemView == view;
    }

    public static class PagerViewHolder {
        public final View itemView;
        int position;

        public PagerViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }
}
