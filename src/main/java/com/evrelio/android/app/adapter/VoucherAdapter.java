/*
 * RecyclerView adapter for the user's vouchers. Each row is painted from one VoucherEntity. The
 * platform code and the used/expired flags choose the background, icon and platform badges. The
 * row is then stamped used or expired, gets its remote icon loaded, and has its text fields
 * filled. The list is held by reference: addVouchers appends to it in place and setVouchers swaps
 * it, and neither notifies the adapter, so the caller triggers the refresh. VoucherViewHolder only
 * caches the row's views for binding.
 */
package com.evrelio.android.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evrelio.android.app.R;
import com.evrelio.android.app.entity.VoucherEntity;
import com.evrelio.android.app.util.GrayImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class VoucherAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * May be null, which getItemCount reports as zero rows. addVouchers needs it non-null and
     * mutable.
     */
    private List<VoucherEntity> vouchers;

    public VoucherAdapter(Context context, List<VoucherEntity> vouchers) {
        this.context = context;
        this.vouchers = vouchers;
    }

    @Override
    public int getItemCount() {
        return vouchers != null ? vouchers.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mine_voucher, parent, false);
        return new VoucherViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoucherViewHolder viewHolder = (VoucherViewHolder) holder;

        VoucherEntity voucher = vouchers.get(position);

        // Platform 0 keeps both the iOS and Android badges visible, 1 shows only the iOS badge,
        // and 2 only the Android badge. Each branch uses a platform-specific background for active
        // vouchers and the shared expired background otherwise. Only badges that stay visible get
        // their images swapped.
        if (voucher.getPlatform() == 0) {
            // A voucher counts as active only when both flags are 0. Any other value of either
            // flag selects the expired artwork.
            if (voucher.getIsExpiryed() == 0 && voucher.getIsUsed() == 0) {
                viewHolder.getBackgroundView().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mine_voucher_general_bg));
                viewHolder.getIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_general));
                viewHolder.getIosView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_ios));
                viewHolder.getAndroidView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_android));
            } else {
                viewHolder.getBackgroundView().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mine_voucher_expired_bg));
                viewHolder.getIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_general_expired));
                viewHolder.getIosView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_ios_expired));
                viewHolder.getAndroidView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_android_expired));
            }
            viewHolder.getAndroidView().setVisibility(View.VISIBLE);
            viewHolder.getIosView().setVisibility(View.VISIBLE);
        } else if (voucher.getPlatform() == 1) {
            if (voucher.getIsExpiryed() == 0 && voucher.getIsUsed() == 0) {
                viewHolder.getBackgroundView().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mine_voucher_ios_bg));
                viewHolder.getIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_general));
                viewHolder.getIosView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_ios));
            } else {
                viewHolder.getBackgroundView().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mine_voucher_expired_bg));
                viewHolder.getIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_general_expired));
                viewHolder.getIosView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_ios_expired));
            }
            viewHolder.getAndroidView().setVisibility(View.GONE);
            viewHolder.getIosView().setVisibility(View.VISIBLE);
        } else if (voucher.getPlatform() == 2) {
            if (voucher.getIsExpiryed() == 0 && voucher.getIsUsed() == 0) {
                viewHolder.getBackgroundView().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mine_voucher_android_bg));
                viewHolder.getIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_general));
                viewHolder.getAndroidView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_android));
            } else {
                viewHolder.getBackgroundView().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mine_voucher_expired_bg));
                viewHolder.getIconView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_general_expired));
                viewHolder.getAndroidView().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_voucher_android_expired));
            }
            viewHolder.getAndroidView().setVisibility(View.VISIBLE);
            viewHolder.getIosView().setVisibility(View.GONE);
        }

        // Used takes priority over expired. A voucher with both flags set to 1 shows only the used
        // stamp. Each branch sets both stamps, so a recycled row never keeps a stale one.
        if (voucher.getIsUsed() == 1) {
            viewHolder.getUseView().setVisibility(View.VISIBLE);
            viewHolder.getExpiredView().setVisibility(View.GONE);
        } else if (voucher.getIsExpiryed() == 1) {
            viewHolder.getUseView().setVisibility(View.GONE);
            viewHolder.getExpiredView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getUseView().setVisibility(View.GONE);
            viewHolder.getExpiredView().setVisibility(View.GONE);
        }

        // When the voucher has no icon URL, the local drawable chosen above stays as the icon. A
        // non-empty URL replaces it.
        if (voucher.getVoucherIcon() != null && voucher.getVoucherIcon().length() > 0) {
            // Inactive vouchers load their icon through GrayImageLoader, matching the expired
            // artwork. Active ones load directly through the Fresco view.
            if (voucher.getIsUsed() == 1 || voucher.getIsExpiryed() == 1) {
                GrayImageLoader.loadGrayImage(voucher.getVoucherIcon(), viewHolder.getIconView());
            } else {
                viewHolder.getIconView().setImageURI(voucher.getVoucherIcon());
            }
        }

        viewHolder.getTitleView().setText(voucher.getVoucherName());
        viewHolder.getDescView().setText(voucher.getDiscountDesc());
        // For a discount price of 3.456 the text becomes ￥3.46元, and for 10.0 it becomes ￥10元,
        // because formatPrice drops trailing zeros.
        viewHolder.getMoneyView().setText(String.format("￥%s元", formatPrice(voucher.getDiscountPrice())));
        // Start and end dates are inserted exactly as the entity returns them, with no formatting
        // here.
        viewHolder.getExpiredTimeView().setText(String.format("有效期%s至%s", voucher.getStartDate(), voucher.getEndDate()));
        viewHolder.getScopeView().setText(voucher.getScopeDesc());
    }

    /**
     * 格式化价格
     */
    public String formatPrice(double money) {
        // The pattern keeps at most two fraction digits and drops trailing zeros: 12.50 gives 12.5
        // and 10.0 gives 10. DecimalFormat rounds half-even by default and uses the default
        // locale's symbols, so the decimal separator follows the device locale.
        DecimalFormat format = new DecimalFormat("#.##");
        String result = format.format(money);
        return result;
    }

    /**
     * Appends into the current list object itself, so the list given earlier must be mutable and
     * non-null. Null or empty input is ignored.
     */
    public void addVouchers(List<VoucherEntity> vouchers) {
        if (vouchers != null && vouchers.size() > 0) {
            this.vouchers.addAll(vouchers);
        }
    }

    /**
     * Replaces the reference without copying, so later edits to the passed list show up in the
     * adapter.
     */
    public void setVouchers(List<VoucherEntity> vouchers) {
        this.vouchers = vouchers;
    }

    /**
     * Looks up each row view once when the holder is created, so binding only calls the getters.
     */
    private class VoucherViewHolder extends RecyclerView.ViewHolder {

        private View backgroundView;
        private SimpleDraweeView iconView;
        private TextView moneyView;
        private TextView descView;
        private TextView titleView;
        private TextView scopeView;
        private ImageView androidView;
        private ImageView iosView;
        private TextView expiredTimeView;
        private ImageView useView;
        private ImageView expiredView;

        public VoucherViewHolder(View root) {
            super(root);
            backgroundView = root.findViewById(R.id.voucher_bg_view);
            iconView = (SimpleDraweeView) root.findViewById(R.id.voucher_icon_view);
            moneyView = (TextView) root.findViewById(R.id.voucher_money_view);
            descView = (TextView) root.findViewById(R.id.voucher_desc_view);
            titleView = (TextView) root.findViewById(R.id.voucher_title_view);
            scopeView = (TextView) root.findViewById(R.id.voucher_scope_view);
            androidView = (ImageView) root.findViewById(R.id.voucher_android_view);
            iosView = (ImageView) root.findViewById(R.id.voucher_ios_view);
            expiredTimeView = (TextView) root.findViewById(R.id.voucher_expired_time_view);
            useView = (ImageView) root.findViewById(R.id.voucher_use_view);
            expiredView = (ImageView) root.findViewById(R.id.voucher_expired_view);
        }

        public View getBackgroundView() {
            return backgroundView;
        }

        public SimpleDraweeView getIconView() {
            return iconView;
        }

        public TextView getMoneyView() {
            return moneyView;
        }

        public TextView getDescView() {
            return descView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getScopeView() {
            return scopeView;
        }

        public ImageView getAndroidView() {
            return androidView;
        }

        public ImageView getIosView() {
            return iosView;
        }

        public TextView getExpiredTimeView() {
            return expiredTimeView;
        }

        public ImageView getUseView() {
            return useView;
        }

        public ImageView getExpiredView() {
            return expiredView;
        }

    }

}
