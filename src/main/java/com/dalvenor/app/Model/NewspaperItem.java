/*
 * Holds one newspaper issue with title, description, date, image and link URLs, a thumbnail, and
 * archived and hidden flags. Description and date are localized when set and stored in converted
 * form. The Parcel constructor reads fields in the same order writeToParcel writes them, which
 * differs from declaration order, and the hash is taken from the title alone.
 */
package com.dalvenor.app.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenor.app.Skeleton.text.Localizer;

public class NewspaperItem implements Parcelable {
    private String title;
    private String description;
    private String date;
    private String imageUrl;
    private String link;
    private String thumbnail;
    private boolean archived;
    private boolean hidden;

    public NewspaperItem() {}

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        // Stored localized, so getDescription returns the converted text.
        this.description = Localizer.localize(description);
    }

    public boolean getArchived() {
        return archived;
    }
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        // Like description, the date is localized on the way in.
        this.date = Localizer.localize(date);
    }

    public String getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The image accessors read and write the imageUrl field.
     */
    public String getImage() {
        return imageUrl;
    }
    public void setImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getHidden() {
        return hidden;
    }
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    //Parcelable
    public static final Parcelable.Creator<NewspaperItem> CREATOR
            = new Creator<NewspaperItem>() {
        public NewspaperItem createFromParcel(Parcel in) {
            return new NewspaperItem(in);
        }
        public NewspaperItem[] newArray(int size) {
            return new NewspaperItem[size];
        }
    };

    /**
     * Order is title, description, imageUrl, date, link, thumbnail and then the two flags. It must
     * mirror writeToParcel exactly, or fields land in the wrong members.
     */
    public NewspaperItem(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.date = in.readString();
        this.link = in.readString();
        this.thumbnail = in.readString();
        // Each flag travels as one byte, and any nonzero byte reads back as true.
        this.archived = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.date);
        dest.writeString(this.link);
        dest.writeString(this.thumbnail);
        dest.writeByte((byte) (this.archived ? 1 : 0));
        dest.writeByte((byte) (this.hidden ? 1 : 0));
    }

    @Override
    public int hashCode() {
        //hashed by title; an item without one hashes to 0
        return this.title == null ? 0 : this.title.hashCode();
    }
}
