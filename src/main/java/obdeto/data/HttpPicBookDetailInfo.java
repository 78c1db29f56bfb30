/*
 * Holds the detail record of one picture book as loose public fields and presents it to the reader
 * layer through BookContainer. Most BookContainer getters hand back a field directly. The book
 * type is looked up as a string resource, and several getters return fixed values (0, -1, empty
 * text, false). getMainResource bundles the download URL, codes and version into a ReaderResource.
 * The Parcelable half writes every field in one fixed sequence and reads it back in the same
 * sequence. Recommended books are nested as HttpPicBookInfo items, so their own parcel layout is
 * part of this one.
 */
package obdeto.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellabook.project.base.ApplicationHolder;
import com.ellabook.project.ellareader.R;
import com.ellabook.project.ellareader.book.bean.BookContainer;
import com.ellabook.project.ellareader.book.bean.BookExtraInfo;

import ellax.bookmanager.ReaderResource;

import java.util.List;

public class HttpPicBookDetailInfo implements Parcelable,BookContainer {

    public String authorText;
    public String bookIntroduction;
    public String bookName;
    public String coverUrl;
    public String description;
    public String forAge;
    public double goodsPrice;
    public String originalGoodsPrice;
    public String goodsType;
    public String interactionEffect;
    public boolean isBuy;
    /**
     * Still written and read by the parcel code, so its slot in the sequence must stay even though
     * it is deprecated.
     */
    @Deprecated
    public String lexileLevel;
    public String lexileLevelCode;
    public String levelCode;
    public String picHandle;
    public String radioMan;
    public int readeCount;
    public String resourceUrl;
    public String reviewerMan;
    public String seriesName;
    public String supportPayType;
    public String tags;
    public String videoUrl;
    public List<String> preImage;
    public List<HttpPicBookInfo> levelRecommend;
    public boolean isReadFinish;
    public String painting;
    public String bookPressName;
    public String version;
    public String bookCode;
    public String goodsCode;
    public String picBookCode;
    public String script;
    public String publishName;
    public String salingDate;
    public int goodsPriceStone;
    public int originalGoodsPriceStone;
    public int type;
    /**
     * missionId and mapId are only carried through the parcel here; getMissionCode returns an
     * empty string whatever they hold.
     */
    public long missionId;
    public long mapId;

    /**
     * Stays false unless set by the caller; it travels through the parcel as a single byte.
     */
    public boolean available = false;

    @Override
    public String getBookCode() {
        return bookCode;
    }

    @Override
    public String getPicBookCode() {
        return picBookCode;
    }

    @Override
    public String getBookName() {
        return bookName;
    }

    @Override
    public String getBookType() {
        // Resolves the localized label through the application-wide context on every call, so
        // ApplicationHolder must already hold a context.
        return ApplicationHolder.getContext().getString(R.string.pic_book_type);
    }

    @Override
    public String getBookLevel() {
        return levelCode;
    }

    /**
     * The resource code and the book code are the same value, bookCode.
     */
    @Override
    public String getResourceCode() {
        return bookCode;
    }

    @Override
    public boolean isPublicResource() {
        return false;
    }

    @Override
    public String getBookReaderVersion() {
        return "";
    }

    @Override
    public String getBookResourceVersion() {
        // The same version string is put into the ReaderResource built by getMainResource, so the
        // two always agree.
        return version;
    }

    @Override
    public ReaderResource getMainResource() {
        // A new ReaderResource is built on each call, so a caller that edits the result does not
        // change this object.
        ReaderResource resource = new ReaderResource();
        resource.url = resourceUrl;
        resource.resourceType = "book";
        resource.extraInfo = new BookExtraInfo(bookName, levelCode, goodsCode, picBookCode);
        resource.bookCode = bookCode;
        // The tag is the fixed text "eng" for every book, whatever the tags field holds.
        resource.tags = "eng";
        resource.resourceVersion = version;
        return resource;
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
        // There is no local id, so -1 is returned, just as diamonds and passes are fixed at 0.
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

    public HttpPicBookDetailInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.authorText);
        dest.writeString(this.bookIntroduction);
        dest.writeString(this.bookName);
        dest.writeString(this.coverUrl);
        dest.writeString(this.description);
        dest.writeString(this.forAge);
        dest.writeDouble(this.goodsPrice);
        dest.writeString(this.originalGoodsPrice);
        dest.writeString(this.goodsType);
        dest.writeString(this.interactionEffect);
        // Booleans are stored as one byte, 1 or 0, and read back as "not zero".
        dest.writeByte(this.isBuy ? (byte) 1 : (byte) 0);
        dest.writeString(this.lexileLevel);
        dest.writeString(this.lexileLevelCode);
        dest.writeString(this.levelCode);
        dest.writeString(this.picHandle);
        dest.writeString(this.radioMan);
        dest.writeInt(this.readeCount);
        dest.writeString(this.resourceUrl);
        dest.writeString(this.reviewerMan);
        dest.writeString(this.seriesName);
        dest.writeString(this.supportPayType);
        dest.writeString(this.tags);
        dest.writeString(this.videoUrl);
        // A null list is written as a marker, and createStringArrayList returns null for it, so
        // null survives the round trip.
        dest.writeStringList(this.preImage);
        // Each recommended book is written by HttpPicBookInfo.writeToParcel, so that class's
        // layout is nested inside this one.
        dest.writeTypedList(this.levelRecommend);
        dest.writeByte(this.isReadFinish ? (byte) 1 : (byte) 0);
        dest.writeString(this.painting);
        dest.writeString(this.bookPressName);
        dest.writeString(this.version);
        dest.writeString(this.bookCode);
        dest.writeString(this.goodsCode);
        dest.writeString(this.picBookCode);
        // type, missionId and mapId come here, not in declaration order; the reading constructor
        // follows this written order.
        dest.writeInt(this.type);
        dest.writeLong(this.missionId);
        dest.writeLong(this.mapId);
        dest.writeString(this.script);
        dest.writeString(this.publishName);
        dest.writeString(this.salingDate);
        dest.writeInt(this.goodsPriceStone);
        dest.writeInt(this.originalGoodsPriceStone);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the write order; one read out of place would shift every later field into
     * the wrong member.
     */
    protected HttpPicBookDetailInfo(Parcel in) {
        this.authorText = in.readString();
        this.bookIntroduction = in.readString();
        this.bookName = in.readString();
        this.coverUrl = in.readString();
        this.description = in.readString();
        this.forAge = in.readString();
        this.goodsPrice = in.readDouble();
        this.originalGoodsPrice = in.readString();
        this.goodsType = in.readString();
        this.interactionEffect = in.readString();
        this.isBuy = in.readByte() != 0;
        this.lexileLevel = in.readString();
        this.lexileLevelCode = in.readString();
        this.levelCode = in.readString();
        this.picHandle = in.readString();
        this.radioMan = in.readString();
        this.readeCount = in.readInt();
        this.resourceUrl = in.readString();
        this.reviewerMan = in.readString();
        this.seriesName = in.readString();
        this.supportPayType = in.readString();
        this.tags = in.readString();
        this.videoUrl = in.readString();
        this.preImage = in.createStringArrayList();
        // Rebuilds each recommended book through HttpPicBookInfo.CREATOR, matching writeTypedList
        // above.
        this.levelRecommend = in.createTypedArrayList(HttpPicBookInfo.CREATOR);
        this.isReadFinish = in.readByte() != 0;
        this.painting = in.readString();
        this.bookPressName = in.readString();
        this.version = in.readString();
        this.bookCode = in.readString();
        this.goodsCode = in.readString();
        this.picBookCode = in.readString();
        this.type = in.readInt();
        this.missionId = in.readLong();
        this.mapId = in.readLong();
        this.script = in.readString();
        this.publishName = in.readString();
        this.salingDate = in.readString();
        this.goodsPriceStone = in.readInt();
        this.originalGoodsPriceStone = in.readInt();
        this.available = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel; newArray serves
     * typed arrays of this class.
     */
    public static final Parcelable.Creator<HttpPicBookDetailInfo> CREATOR = new Parcelable.Creator<HttpPicBookDetailInfo>() {
        @Override
        public HttpPicBookDetailInfo createFromParcel(Parcel source) {
            return new HttpPicBookDetailInfo(source);
        }

        @Override
        public HttpPicBookDetailInfo[] newArray(int size) {
            return new HttpPicBookDetailInfo[size];
        }
    };
}
