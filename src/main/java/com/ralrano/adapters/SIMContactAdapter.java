/*
 * Binds SIM contacts to list rows, each showing a contact photo or a one-letter placeholder, a
 * section letter, the name and the first phone number. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so child views are looked up only when a row is first
 * inflated. A row's section letter is compared with the previous entry in the list, so letters
 * group correctly only when entries with the same first-spell value sit next to each other.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.entities.SIMContact;

import ralrano.core.component.RoundedImageView;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class SIMContactAdapter extends ArrayAdapter<SIMContact>{
    
    /**
     * Same list reference passed to the super constructor; getView reads the entry before the
     * current position from it to decide whether to show the section letter.
     */
    private List<SIMContact> mList;
    private LayoutInflater mInflater;
    
    /**
     * Caches the child views of one inflated row so a recycled row can be rebound without calling
     * findViewById again.
     */
    private class ViewHolder {
        RoundedImageView photo;
        TextView defaultPhoto;
        TextView firstSpell;
        TextView displayname;
        TextView phone;
    }

    public SIMContactAdapter(Context context, List<SIMContact> list) {
        // Resource id 0 is passed because getView always inflates its own layout and never uses
        // the ArrayAdapter default view.
        super(context, 0, list);
        mList = list; 
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SIMContact contact = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null root means the layout's root layout_* attributes are not
            // resolved against the list.
            convertView = mInflater.inflate(R.layout.sim_contact_item, null);
            holder.photo = (RoundedImageView) convertView.findViewById(R.id.contact_photo);
            holder.defaultPhoto = (TextView) convertView.findViewById(R.id.contact_photo_default);
            holder.firstSpell = (TextView) convertView.findViewById(R.id.contact_first_spell);
            holder.displayname = (TextView) convertView.findViewById(R.id.contact_displayname);
            holder.phone = (TextView) convertView.findViewById(R.id.contact_phone);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Any exception during binding is printed and swallowed, and the row is returned with
        // whatever fields were set before the failure.
        try{
            Uri photoUri = contact.getPhotoUri();
            if(photoUri!=null){
                // Both views get an explicit visibility on every bind, because a recycled row may
                // still show the other mode from its previous contact.
                holder.photo.setVisibility(View.VISIBLE);
                holder.defaultPhoto.setVisibility(View.GONE);
                InputStream input = ContactsContract.Contacts
                        .openContactPhotoInputStream(getContext().getContentResolver(), photoUri);  
                Bitmap contactPhoto = BitmapFactory.decodeStream(input);
                holder.photo.setImageBitmap(contactPhoto);
            }else{
                holder.defaultPhoto.setVisibility(View.VISIBLE);
                holder.photo.setVisibility(View.GONE);
                // The placeholder is the first character of the name, upper-cased in the default
                // locale. An empty name gives an empty placeholder.
                String namechar = TextUtils.isEmpty(contact.getName()) ? "" : contact.getName().substring(0, 1).toUpperCase(Locale.getDefault());                
                holder.defaultPhoto.setText(namechar);
            }
            
            holder.firstSpell.setText(contact.getFirstSpell());
            // Example: first-spells A, A, B give a visible letter on row 0, a hidden one on row 1
            // and a visible B on row 2.
            if(position==0){
                holder.firstSpell.setVisibility(View.VISIBLE);
            }else{
                String preSpell=mList.get(position-1).getFirstSpell();
                if(contact.getFirstSpell().equals(preSpell)){
                    holder.firstSpell.setVisibility(View.GONE);
                }else{
                    holder.firstSpell.setVisibility(View.VISIBLE);
                }
            }
            
            holder.displayname.setText(contact.getName());
            // Only the first phone is shown. An empty phone list shows no phone.
            holder.phone.setText(contact.getPhones().isEmpty() ? "" : (CharSequence) contact.getPhones().get(0));
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return convertView;
    }

}
