/*
 * Holds one news article filled through setters. Title, summary and formatted date are stored
 * already localized. It also tracks reader flags, like and dislike state with counters, and year
 * to minute pieces parsed from a compact date code. getFormattedDate chooses between the stored
 * formatted date and a date rebuilt from those pieces, based on the article's age. Only part of
 * the state crosses a Parcel, written and read in one fixed order. Link action, headline, footer,
 * location, section, region, publisher, cover URL, counts, bookmarked, read, starred, liked,
 * disliked, flagged, comments and ids come back at their defaults.
 */
package com.dalvenor.app.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvenor.app.Skeleton.text.Localizer;
import com.dalvenor.app.util.AppUtils;

import java.util.ArrayList;

public class NewsItem implements Parcelable {
    private String id;
    private String summary;
    private String category;
    private String title;
    private String author;
    private String source;
    private String image;
    private String timestamp;
    private String dateCode;
    private String formattedDate;
    private String year;
    private String month;
    private String day;
    private String hour;
    private String minute;
    private String type;
    private String url;
    private String linkAction;
    private String body;
    private String detail;
    private String thumbnail;
    private String video;

    private String headline;
    private String footer;
    private String caption;
    private String location;

    private int likeCount;
    private int dislikeCount;
    private int commentCount;

    private String note;
    private String section;
    private String region;
    private String publisher;
    private String coverUrl;

    private boolean bookmarked;
    private boolean read = false;
    private boolean starred = false;
    private boolean pinned = false;
    private boolean liked;
    private boolean disliked;
    private boolean flagged;

    /**
     * Lists start empty at declaration so the add methods and the Parcel constructor can append
     * without null checks.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<String> categories = new ArrayList<>();
    private ArrayList<String> references = new ArrayList<>();
    private ArrayList<CommentItem> comments = new ArrayList<>();
    private ArrayList<Integer> ids = new ArrayList<>();
    private ArrayList<String> images = new ArrayList<>();

    public NewsItem() {
        // Only this constructor sets type to "", so getType is non-null for items built here. The
        // Parcel constructor takes whatever was written.
        type = "";
    }

    public boolean getRead() {
        return this.read;
    }
    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean getStarred() {
        return this.starred;
    }
    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean getPinned() {
        return this.pinned;
    }
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getAuthor() {
        return author;
    }
    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        // The title is stored localized, so getTitle returns the converted text rather than the
        // raw input.
        this.title = Localizer.localize(title);
    }

    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }

    public String getBody() {
        return body;
    }
    public void setBody(String body) {
        this.body = body;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    /**
     * Returns the value stored by setUrl.
     */
    public String getLink() {
        return url;
    }

    public String getLinkAction() {
        return linkAction;
    }
    public void setLinkAction(String linkAction) {
        this.linkAction = linkAction;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideo() {
        return video;
    }
    public void setVideo(String video) {
        this.video = video;
    }

    public String getCategory() {
        return category;
    }
    public void setCategory(String category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }
    public void setSource(String source) {
        this.source = source;
    }

    public void setFormattedDate(String date) {
        // As with title and summary, the date text is localized on the way in. formatDate returns
        // it as is within the last day.
        this.formattedDate = Localizer.localize(date);
    }
    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = Localizer.localize(summary);
    }

    /**
     * Returns the live list, so changes made by the caller alter this item.
     */
    public ArrayList<String> getTags() {
        return tags;
    }
    public void addTag(String tag) {
        this.tags.add(tag);
    }

    public ArrayList<String> getImages() {
        return images;
    }
    public void addImage(String image) {
        this.images.add(image);
    }

    /**
     * param type String format YYYYMMDDHHII
     * */
    public void setDateCode(String dateCode) {
        this.dateCode = dateCode;
        // Setting a code re-derives the date parts at once. A code of 8 characters or fewer leaves
        // hour and minute from any earlier code unchanged.
        parseDateCode();
    }

    public String getCoverUrl() {
        return coverUrl;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSection() {
        return section;
    }
    public void setSection(String section) {
        this.section = section;
    }

    public String getRegion() {
        return region;
    }
    public void setRegion(String region) {
        this.region = region;
    }

    public String getHeadline() {
        return headline;
    }
    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getFooter() {
        return footer;
    }
    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }

    public String getPublisher() {
        return publisher;
    }
    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean getLiked() {
        return liked;
    }
    public boolean getDisliked() {
        return disliked;
    }
    /**
     * Shortcut that also moves likeCount by one.
     */
    public void setLikedAndCount(boolean value) {
        setLiked(value, true);
    }
    /**
     * Example with count 5: setLiked(true, true) gives 6 and setLiked(false, true) returns it to
     * 5. The count moves once per call whatever the previous flag was, and passing false for
     * setCount changes only the flag.
     */
    public void setLiked(boolean value, boolean setCount) {
        this.liked = value;
        if(setCount) {
            if (value) {
                this.likeCount++;
            } else {
                this.likeCount--;
            }
        }
    }
    public void setDislikedAndCount(boolean value) {
        setDisliked(value, true);
    }
    /**
     * Same rules as setLiked, applied to disliked and dislikeCount.
     */
    public void setDisliked(boolean value, boolean setCount) {
        this.disliked = value;
        if(setCount) {
            if (value) {
                this.dislikeCount++;
            } else {
                this.dislikeCount--;
            }
        }
    }

    public int getLikeCount(){
        return likeCount;
    }
    public int getDislikeCount(){
        return dislikeCount;
    }
    public void setLikeCount(int count){
        likeCount = count;
    }
    public void setDislikeCount(int count){
        dislikeCount = count;
    }

    public int getCommentCount() {
        return commentCount;
    }
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }

    public ArrayList<CommentItem> getComments() {
        return comments;
    }
    public void addComment(CommentItem comment) {
        this.comments.add(comment);
    }
    public void setComments(ArrayList<CommentItem> comments) {
        this.comments = comments;
    }

    public void setFlagged(boolean isFlagged){
        flagged = isFlagged;
    }

    public void parseDateCode() {

        if(dateCode != null && !dateCode.equals("")) {
            // Layout is YYYYMMDDHHII: characters 0–3 year, 4–5 month, 6–7 day, 8–9 hour, 10–11
            // minute. A non-empty code needs at least 8 characters, and one longer than 8 needs
            // 12, or substring throws StringIndexOutOfBoundsException.
            year = dateCode.substring(0, 4);
            month = dateCode.substring(4, 6);
            day = dateCode.substring(6, 8);
        }

        if(dateCode != null && dateCode.length() > 8) {
            hour = dateCode.substring(8, 10);
            minute = dateCode.substring(10, 12);
        }
    }
    public String getFormattedDate() {
        return formatDate(false);
    }
    public String formatDate(boolean force) {
        String fDate;

        //reformat date if needed
        if(!force && AppUtils.serverTime() - 86400 < Long.parseLong(timestamp)) {
            //within the last 24h the preformatted date is used
            fDate = formattedDate;
        }
        else {
            // Each letter is replaced by its date part. A part still null leaves its letter in the
            // text, so without hour and minute the result ends in "H:I". Parts from a numeric code
            // hold only digits, so later replacements never touch earlier ones.
            String format = "Y/M/D H:I";
            if (year != null)
                format = format.replace("Y", year);
            if (month != null)
                format = format.replace("M", month);
            if (day != null)
                format = format.replace("D", day);
            if (hour != null)
                format = format.replace("H", hour);
            if (minute != null)
                format = format.replace("I", minute);

            fDate = Localizer.localize(format);
        }

        return  fDate;
    }

    //Parcelable methods start here

    public static final Parcelable.Creator<NewsItem> CREATOR
            = new Creator<NewsItem>() {
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, and the two must change
     * together. Fields not written keep their defaults, so counts are 0 and liked is false.
     */
    public NewsItem(Parcel in) {
        this.id = in.readString();
        this.summary = in.readString();
        this.category = in.readString();
        this.title = in.readString();
        this.author = in.readString();
        this.source = in.readString();
        this.image = in.readString();
        this.timestamp = in.readString();
        this.dateCode = in.readString();
        this.formattedDate = in.readString();
        this.year = in.readString();
        this.month = in.readString();
        this.day = in.readString();
        this.hour = in.readString();
        this.minute = in.readString();
        this.type = in.readString();
        this.url = in.readString();
        this.body = in.readString();
        this.detail = in.readString();
        this.thumbnail = in.readString();
        this.video = in.readString();
        this.caption = in.readString();
        this.note = in.readString();
        this.pinned = in.readByte() != 0;

        // tags is replaced by a fresh list, while categories and references are appended to the
        // empty lists made at declaration.
        this.tags = new ArrayList<>();
        int tCount = in.readInt();
        for (int i=0; i<tCount; i++) {
            this.tags.add(in.readString());
        }

        int catCount = in.readInt();
        for (int i=0; i<catCount; i++) {
            this.categories.add(in.readString());
        }

        int rCount = in.readInt();
        for (int i=0; i<rCount; i++) {
            this.references.add(in.readString());
        }
        // Fills the existing images list, matching the writeStringList call at the end of
        // writeToParcel.
        in.readStringList(this.images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.summary);
        dest.writeString(this.category);
        dest.writeString(this.title);
        dest.writeString(this.author);
        dest.writeString(this.source);
        dest.writeString(this.image);
        dest.writeString(this.timestamp);
        dest.writeString(this.dateCode);
        dest.writeString(this.formattedDate);
        dest.writeString(this.year);
        dest.writeString(this.month);
        dest.writeString(this.day);
        dest.writeString(this.hour);
        dest.writeString(this.minute);
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeString(this.body);
        dest.writeString(this.detail);
        dest.writeString(this.thumbnail);
        dest.writeString(this.video);
        dest.writeString(this.caption);
        dest.writeString(this.note);
        // pinned is the only flag written, as one byte, 1 for true.
        dest.writeByte((byte) (this.pinned ? 1 : 0));

        int tCount = this.tags.size();
        // The count is written even when it is zero, so the reader always finds an int before the
        // strings.
        dest.writeInt(tCount);
        if(tCount > 0) {
            for(String tag: this.tags) {
                dest.writeString(tag);
            }
        }

        int catCount = this.categories.size();
        dest.writeInt(catCount);
        if(catCount > 0) {
            for(String cat: this.categories) {
                dest.writeString(cat);
            }
        }


        int rCount = this.references.size();
        dest.writeInt(rCount);
        if(rCount > 0) {
            for(String r: this.references) {
                dest.writeString(r);
            }
        }
        dest.writeStringList(this.images);
    }

    public boolean getBookmarked() {
        return this.bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }


    public void addId(Integer id) {
        // ids is never written to the Parcel, so added ids are lost when the item is rebuilt from
        // one.
        this.ids.add(id);
    }

    @Override
    public int hashCode() {
        //hashed by id
        return this.id.hashCode();
    }
}
