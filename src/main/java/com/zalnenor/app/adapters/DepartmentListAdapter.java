/*
 * Shows a list of departments, one row each with name and floor, phone, email and website lines.
 * Any empty field hides its line, so each row shows only the data present. Taps on the email and
 * website lines go to the DepartmentListClickListener passed in by the caller. A ViewHolder kept
 * in each row's tag saves the view lookups when rows are recycled.
 */
package com.zalnenor.app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalnenor.app.R;
import com.zalnenor.app.models.Department;

import java.util.List;

public class DepartmentListAdapter extends ArrayAdapter<Department> {

    private DepartmentListClickListener mListener;
    private LayoutInflater inflater;

    public DepartmentListAdapter(Context context, List<Department> departments, DepartmentListClickListener listener) {
        super(context, R.layout.list_simple_item, departments);
        this.mListener = listener;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Held final so each click listener reports the department its row was bound to at that
        // moment.
        final Department department = getItem(position);
        if (convertView == null) {
            // With a null parent the inflated row gets no layout params from the list, and
            // attachToRoot has no effect.
            convertView = inflater.inflate(R.layout.list_department_item, null, true);
            holder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.department_name_item),
                    (TextView) convertView.findViewById(R.id.department_phone_item),
                    (TextView) convertView.findViewById(R.id.department_email_item),
                    (TextView) convertView.findViewById(R.id.department_web_site_item));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A name of "Finance" with floor "3" shows "Finance, 3 floor"; without a name the line is
        // hidden even if a floor is set.
        if (!TextUtils.isEmpty(getItem(position).getName())) {
            holder.nameTV.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(getItem(position).getFloor())) {
                holder.nameTV.setText(getItem(position).getName() + ", " + getItem(position).getFloor() + " floor");
            } else {
                holder.nameTV.setText(getItem(position).getName());
            }
        } else {
            holder.nameTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(getItem(position).getPhone())) {
            holder.phoneTV.setVisibility(View.VISIBLE);
            holder.phoneTV.setText("Phone: " + getItem(position).getPhone());
        } else {
            holder.phoneTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(getItem(position).getEmail())) {
            holder.emailTV.setVisibility(View.VISIBLE);
            holder.emailTV.setText("Email: " + getItem(position).getEmail());
            // A new listener is set on every bind, replacing the one left by the row's previous
            // department.
            holder.emailTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onEmailClick(department.getEmail());
                }
            });
        } else {
            holder.emailTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(getItem(position).getWebsite())) {
            holder.websiteTV.setVisibility(View.VISIBLE);
            holder.websiteTV.setText("Website: " + getItem(position).getWebsite());
            holder.websiteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The website tap passes the department name along with the address.
                    mListener.onWebsiteClick(department.getName(), department.getWebsite());
                }
            });
        } else {
            holder.websiteTV.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Kept in each row's tag so recycled rows reuse their four TextViews.
     */
    private class ViewHolder {
        private TextView nameTV;
        private TextView phoneTV;
        private TextView emailTV;
        private TextView websiteTV;

        public ViewHolder(TextView nameTV, TextView phoneTV, TextView emailTV, TextView websiteTV) {
            this.nameTV = nameTV;
            this.phoneTV = phoneTV;
            this.emailTV = emailTV;
            this.websiteTV = websiteTV;
        }
    }

    /**
     * Implemented by the owner to act on taps; the row click handlers call it on the UI thread.
     */
    public interface DepartmentListClickListener {
        void onEmailClick(String emailAddress);
        void onWebsiteClick(String departmentName, String url);
    }

}
