package pl.torvavik.projects.android.datezone;

/**
 * class <code>AclDefinitions</code> define acl groups
 *         used to check state of views for acl <br>
 *         index from 0 is low access to 2 max access
 *
 *     indexes represents the following access :<br>
 *
 *         0 - guest access<br>
 *
 *         1 - logged access<br>
 *
 *         2 - admin access (mod)<br>
 */
public class AclDefinitions
{

    /**
     * Indexed by access level: 0 guest, 1 logged, 2 admin. Rows mix menu and item ids, and a
     * higher row does not inherit the lower ones, so every id it allows must be listed in it. Rows
     * 1 and 2 hold the same ids in different order.
     */
    protected final static int[][]
            ACL_DEFINITIONS = new int[3][];
    static {
        // guest defs (default)
        ACL_DEFINITIONS[0] = new int[]{
                // visibile
                R.id.itemShowProfile, // show our profile
                R.id.itemShowFriends, // show folowed users
                R.id.itemShowGroups, // show our groups
                // comments
                R.menu.comments_menu,
                R.id.itemShowComments, // comments
        };
        // authorized user access def
        ACL_DEFINITIONS[1] = new int[]{
                // visibile
                R.id.itemShowProfile,
                R.id.itemUpdate,
                R.id.itemSave,

                R.id.itemSendInvitation,
                R.id.itemAddToFollowing,
                R.id.itemAddToOwnFollowing,
                R.id.itemEmail,

                R.id.itemShowFriends,
                R.id.itemShowGroups, // show our groups
                // comments
                R.menu.comments_menu,
                R.id.itemShowComments,
                R.id.itemAddComment,

                // rates
                R.menu.rate_menu,
                R.id.itemRate,
                R.id.itemDefaultRate,
                R.id.itemLike,


                R.id.itemQueryUserLocation,
                R.id.itemQueryUserState
        };

        // admin
        ACL_DEFINITIONS[2] = new int[]{
                // visibile
                R.id.itemShowProfile,
                R.id.itemUpdate,

                R.id.itemSendInvitation,
                R.id.itemAddToFollowing,
                R.id.itemAddToOwnFollowing,
                R.id.itemEmail,

                R.id.itemShowFriends,
                R.id.itemShowGroups, // show our groups
                // comments
                R.menu.comments_menu,
                R.id.itemShowComments,
                R.id.itemAddComment,
                // rates
                R.menu.rate_menu,
                R.id.itemRate,
                R.id.itemDefaultRate,
                R.id.itemLike,
                R.id.itemSave,

                R.id.itemQueryUserLocation,
                R.id.itemQueryUserState
        };
    }

    /**
     * Returns the static array itself, so a change made by one caller is seen by all.
     */
    public static int[][] getAclDefinitions() {
        return ACL_DEFINITIONS;
    }
}
