/*
 * Renders one user node of an expandable tree and offers email and WhatsApp shortcuts for that
 * user. bindTreeNode casts the node to UserState and finds its views. It fills in name, role,
 * address and last scan date, and colours the date by the user's inactivity reason. It then shows
 * an expand or collapse arrow only when the node has children. The two icon listeners call
 * sendEmail and openWhatsApp. openWhatsApp normalises the phone number and checks it with
 * isValidPhoneNumber before opening a wa.me link. The Context from the constructor is used for
 * colours, toasts and starting activities.
 */
package com.syrirex.suka.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.amrdeveloper.treeview.TreeNode;
import com.amrdeveloper.treeview.TreeViewHolder;
import com.syrirex.suka.R;
import com.syrirex.suka.models.UserState;

public class CustomViewHolder extends TreeViewHolder {

    TextView textView, address, lastOrder;
    private ImageView stateIcon;

    LinearLayout container;
    ImageView wa, email;
    Context context;

    /**
     * The context must be able to resolve colours and start activities, because bind and both
     * click handlers use it.
     */
    public CustomViewHolder(@NonNull View itemView,Context context) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void bindTreeNode(TreeNode node) {
        super.bindTreeNode(node);

        // Every node bound here must be a UserState, or this cast throws.
        UserState user = (UserState) node;

        textView = itemView.findViewById(R.id.node_text);
        stateIcon = itemView.findViewById(R.id.user_state_icon);

        address = itemView.findViewById(R.id.textViewAddress);
        lastOrder = itemView.findViewById(R.id.textViewLastOrder);
        container = itemView.findViewById(R.id.container);

        wa = itemView.findViewById(R.id.icon_whatsapp);
        email = itemView.findViewById(R.id.icon_email);

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail(user.getUser().getEmail());
            }
        });

        wa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = user.getUser().getPhone();
                openWhatsApp(phoneNumber);
            }
        });


        textView.setText("Nama: " + user.getUser().getName() + " [" + user.getUser().getRole() + "]");
        address.setText("Alamat: " + user.getUser().getAddress());
        lastOrder.setText("Scan Terakhir: " + user.getUser().getLastOrderDate());

        // Only three exact reason strings get a colour. Any other value, including null, falls
        // through to black.
        String reason = user.getUser().getInactivityReason();
        if ("recent order".equals(reason)) {
            lastOrder.setTextColor(context.getColor(R.color.green_ok));
        } else if ("last 2 months".equals(reason)) {
            lastOrder.setTextColor(context.getColor(R.color.yellow_ok));
        } else if ("last 3 months".equals(reason)) {
            lastOrder.setTextColor(context.getColor(R.color.red_ok));
        } else {
            lastOrder.setTextColor(context.getColor(R.color.black));
        }

        // This runs after the colour choice, so a user who has never scanned keeps the colour
        // picked above and only the text is replaced.
        if (user.getUser().getLastOrderDate() == null) {
            lastOrder.setText("Scan Terakhir: [Belum Pernah Scan]");
        }


        // A leaf shows no arrow but keeps its space, because INVISIBLE still takes up layout room.
        // A parent shows the down arrow when expanded and the right arrow when collapsed.
        if (node.getChildren().isEmpty()) {
            stateIcon.setVisibility(View.INVISIBLE);
        } else {
            stateIcon.setVisibility(View.VISIBLE);
            int iconDrawable = node.isExpanded() ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right;
            stateIcon.setImageResource(iconDrawable);
        }
    }

    private void sendEmail(String email) {
        // An ACTION_SENDTO intent with a mailto URI limits the chooser to apps that handle email
        // addresses.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));

        // Add subject and body
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Body of the email");

        // Let the user pick an email client
        context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
    /**
     * A null phone number throws on the first call below. The catch block then swallows the error
     * and only prints the stack trace.
     */
    private void openWhatsApp(String phoneNumber) {
        try {
            // If the phone number starts with 0, replace it with the country code (62 for Indonesia)
            if (phoneNumber.startsWith("0")) {
                // Example: "0812 3456-7890" becomes "+62812 3456-7890" here, and then
                // "+6281234567890" once the spaces and dashes are removed. That leaves 13 digits
                // after the plus, which passes the check.
                phoneNumber = "+62" + phoneNumber.substring(1);
            }

            // Remove any spaces, dashes, or parentheses from the phone number
            phoneNumber = phoneNumber.replaceAll("[\\s\\-()]", "");

            // Validate the phone number
            if (isValidPhoneNumber(phoneNumber)) {
                String url = "https://wa.me/" + phoneNumber;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Invalid phone number", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a plus followed by 10 to 15 digits and nothing else. A number written as "62812..."
     * without the plus is rejected.
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        // Check if the phone number matches the pattern of a valid international phone number
        return phoneNumber.matches("\\+\\d{10,15}");
    }
}
