/*
 * A RecyclerView adapter with one row per promo code string, showing the code in the row's tv_code
 * view. The list is read each time a row is bound or counted.
 */
package com.dalsaria.abaker.gind;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pl.calvofen.R;

/**
 * The used promo codes, a row each.
 */
public class PromoCodesAdapter extends RecyclerView.Adapter<PromoCodesAdapter.ViewHolder> {

	/**
	 * Kept by reference; a null list gives no rows.
	 */
	private List<String> codes;

	public PromoCodesAdapter(List<String> codes) {
		this.codes = codes;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; passing the parent still
		// supplies its layout params.
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promo_code, parent, false);
		return new ViewHolder(row);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.tvCode.setText(codes.get(position));
	}

	@Override
	public int getItemCount() {
		return codes == null ? 0 : codes.size();
	}

	/**
	 * Caches the row's TextView so binding does not call findViewById again.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvCode;

		ViewHolder(View row) {
			super(row);
			tvCode = (TextView) row.findViewById(R.id.tv_code);
		}
	}
}
