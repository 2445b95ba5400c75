package pl.torvavik.projects.android.datezone.dao;

/**
 * The rating of a picture or a film of a user, as sent to the review page: the user id, the item
 * id and the rating.
 */
public class ReviewQuery {

    /**
     * Told the rating the user picked, or that the user cancelled rating.
     */
    public interface ReviewQueryResult {
        void onReviewQueryResult(int rate);

        void onReviewQueryCanceled();
    }

    private final String _userId;
    private final String _itemId;
    private final String _rating;

    public ReviewQuery(String userId, String itemId, String rating) {
        _userId = userId;
        _itemId = itemId;
        _rating = rating;
    }

    /**
     * @param itemType GalleryItem.ItemType of the rated item
     * @return the query rating the item
     * @throws IllegalArgumentException for an item that is neither a picture nor a film
     */
    public String getQuery(int itemType) {
        switch (itemType) {
            case GalleryItem.ItemType.PIC:
                return "mode=ocen_fotke&id=" + _userId + "&id_fotki=" + _itemId + "&ocena=" + _rating;
            case GalleryItem.ItemType.VID:
                return "mode=ocen_film&id=" + _userId + "&id_filmu=" + _itemId + "&ocena=" + _rating;
            default:
                throw new IllegalArgumentException("No review query for item type: " + itemType);
        }
    }
}
