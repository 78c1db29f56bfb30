/*
 * Holds the short form of one picture book, as used in lists and recommendations, and presents it
 * to the reader layer through BookContainer. goodsName serves as the book name, and
 * getMainResource packs the URL, codes and version into a ReaderResource. The Parcelable half
 * writes thirteen fields in a fixed sequence. HttpPicBookDetailInfo nests these items in its own
 * parcel through CREATOR.
 */
package obdeto.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.ellareader.R;
import com.ellabook.project.ellareader.book.bean.BookContainer;
import com.ellabook.project.ellareader.book.bean.BookExtraInfo;

import ellax.bookmanager.ReaderResource;

public class HttpPicBookInfo implements Parcelable,BookContainer {

    public String coverUrl;
    public String goodsCode;
    /**
     * Returned by getBookName and passed to BookExtraInfo as the book name.
     */
    public String goodsName;
    public String levelCode;
    @Deprecated
    public String lexileLevel;
    public String lexileLevelCode;
    public String picBookCode;
    public String bookCode;
    public String resourceUrl;
    public boolean bought;
    public boolean available;
    public String version;
    /**
     * Only carried through the parcel in this class.
     */
    public int selectType;

    public HttpPicBookInfo() {
    }


    @Override
    public String getBookName() {
        return goodsName;
    }

    @Override
    public String getBookCode() {
        return bookCode;
    }

    @Override
    public String getPicBookCode() {
        return picBookCode;
    }

    @Override
    public String getBookType() {
        return ApplicationHolder.getContext().getString(R.string.pic_book_type);
    }

    @Override
    public String getBookLevel() {
        return levelCode;
    }

    @Override
    public String getResourceCode() {
        return bookCode;
    }

    @Override
    public String getBookResourceVersion() {
        // Returns an empty string here, while the version field still reaches the reader through
        // getMainResource.
        return "";
    }

    @Override
    public String getBookReaderVersion() {
        return "";
    }

    @Override
    public int getDiamondNum() {
        return 0;
    }

    @Override
    public int getPassNum() {
        return 0;
    }

    @Override
    public long getId() {
        return -1;
    }

    @Override
    public String getBookCover() {
        return coverUrl;
    }

    @Override
    public String getMissionCode() {
        return "";
    }

    @Override
    public ReaderResource getMainResource() {
        ReaderResource resource =new ReaderResource();
        resource.url = resourceUrl;
        resource.resourceType = "book";
        // Goes through the getters, so the code and name in the resource match what getBookCode
        // and getBookName report.
        resource.bookCode = getBookCode();
        resource.extraInfo = new BookExtraInfo(getBookName(),levelCode,goodsCode,picBookCode);
        // The fixed tag "eng" is set for every book, as in the detail class.
        resource.tags = "eng";
        resource.resourceVersion = version;
        return resource;
    }

    @Override
    public boolean isPublicResource() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.coverUrl);
        dest.writeString(this.goodsCode);
        dest.writeString(this.goodsName);
        dest.writeString(this.levelCode);
        dest.writeString(this.lexileLevel);
        dest.writeString(this.lexileLevelCode);
        dest.writeString(this.picBookCode);
        dest.writeString(this.bookCode);
        dest.writeString(this.resourceUrl);
        dest.writeByte(this.bought ? (byte) 1 : (byte) 0);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
        dest.writeString(this.version);
        dest.writeInt(this.selectType);
    }

    protected HttpPicBookInfo(Parcel in) {
        this.coverUrl = in.readString();
        this.goodsCode = in.readString();
        this.goodsName = in.readString();
        this.levelCode = in.readString();
        this.lexileLevel = in.readString();
        this.lexileLevelCode = in.readString();
        this.picBookCode = in.readString();
        this.bookCode = in.readString();
        this.resourceUrl = in.readString();
        // Booleans travel as one byte, read back as "not zero".
        this.bought = in.readByte() != 0;
        this.available = in.readByte() != 0;
        this.version = in.readString();
        this.selectType = in.readInt();
    }

    /**
     * Used directly by HttpPicBookDetailInfo to rebuild its levelRecommend list.
     */
    public static final Parcelable.Creator<HttpPicBookInfo> CREATOR = new Parcelable.Creator<HttpPicBookInfo>() {
        @Override
        public HttpPicBookInfo createFromParcel(Parcel source) {
            return new HttpPicBookInfo(source);
        }

        @Override
        public HttpPicBookInfo[] newArray(int size) {
            return new HttpPicBookInfo[size];
        }
    };
}
