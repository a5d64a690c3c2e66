/*
 * Stores and reloads the app's home tiles and their sections, RSS articles with their media and
 * enclosures, and campus buildings with their departments, through each model's own save, delete,
 * listAll and find calls. Before saving, each child row gets its parent's key copied onto it: tile
 * id, article id or building id. Readers rebuild the object graph by loading both tables and
 * matching that key in nested loops. Deleters also remove files on disk that rows point to, such
 * as tile icons, article images, enclosure files and building images. Each per-tile article cache
 * is refreshed by deleting its old cached rows and then inserting the new list.
 */
package com.zalnenor.app.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zalnenor.app.AppStaticFunctions;
import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.models.Building;
import com.zalnenor.app.models.Department;
import com.zalnenor.app.models.Encloser;
import com.zalnenor.app.models.HomeTilesData;
import com.zalnenor.app.models.Media;
import com.zalnenor.app.models.RssItem;
import com.zalnenor.app.models.SectionData;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DAO {

    /**
     * Subfolder of the app's internal files directory where saveBuildingsWithDepartments downloads
     * building images.
     */
    public static final String DB_ENCLOSER_DIR = "DBEncloser";

    public static void saveTilesData(HomeTilesData tilesData) {
        tilesData.save();
    }

    /**
     * The tile is saved first. Then each section gets the tile's id before it is saved, so
     * getAllTilesDataWithSectionData can join them later. The tile must carry a non-null section
     * list, or the loop fails.
     */
    public static void saveTilesDataWithSectionData(HomeTilesData homeTilesData) {
        saveTilesData(homeTilesData);

        List<SectionData> sectionDataList = homeTilesData.getSectionList();
        for (SectionData section : sectionDataList) {
            section.setTileId(homeTilesData.getTileId());
            saveSectionData(section);
        }
    }

    public static List<HomeTilesData> getAllTilesData() {
        return HomeTilesData.listAll(HomeTilesData.class);
    }

    /**
     * Joins in memory: every tile is compared with every section, so the work grows as tiles times
     * sections. setSectionData is called once for each section whose tile id matches.
     */
    public static List<HomeTilesData> getAllTilesDataWithSectionData() {
        List<HomeTilesData> homeTilesDataList = DAO.getAllTilesData();
        List<SectionData> sectionDataList = DAO.getAllSectionData();

        for (HomeTilesData homeTile : homeTilesDataList) {
            for (SectionData section : sectionDataList) {
                if (homeTile.getTileId().equals(section.getTileId())) {
                    homeTile.setSectionData(section);
                }
            }
        }

        return homeTilesDataList;
    }

    /**
     * For each tile row, an existing icon file is first evicted from Picasso's memory cache and
     * then deleted from disk, so a later load cannot show a stale image. The row is deleted
     * whether or not the file existed.
     */
    public static void deleteAllTilesData(Context context) {
        List<HomeTilesData> dataList = getAllTilesData();

        if (dataList != null) {
            for (HomeTilesData data : dataList) {
                File tileIconFile = new File(data.getTileIconPath());
                if (tileIconFile.exists()) {
                    Picasso.with(context).invalidate(tileIconFile);
                    boolean result = tileIconFile.delete();
                    Log.d("SplashScreenActivity", "deleteAllTilesData: delete tileIcon: success: " + result);
                } else {
                    Log.d("SplashScreenActivity", "deleteAllTilesData: delete tileIcon: tileIcon not exist");
                }

                data.delete();
            }
        }
    }

    public static void saveSectionData(SectionData sectionData) {
        sectionData.save();
    }

    public static List<SectionData> getAllSectionData() {
        return SectionData.listAll(SectionData.class);
    }

    /**
     * Rows are deleted one at a time; no files are tied to sections.
     */
    public static void deleteAllSectionsData() {
        List<SectionData> dataList = getAllSectionData();

        if (dataList != null) {
            for (SectionData data : dataList) {
                data.delete();
            }
        }
    }

    public static void saveRssItem(RssItem rssItem) {
        rssItem.save();
    }

    public static void saveMedia(Media media) {
        media.save();
    }

    public static void saveEncloser(Encloser encloser) {
        encloser.save();
    }

    /**
     * Copies the article id onto each media before saving it, so the media can be found again by
     * article_id. A null media list saves nothing.
     */
    public static void saveMediasOfRssItem(RssItem rssItem) {
        List<Media> mediaList = rssItem.getMediaList();

        if (mediaList != null) {
            for (Media media : mediaList) {
                media.setArticleId(rssItem.getArticleId());
                saveMedia(media);
            }
        }
    }

    /**
     * Same linking as for media, for the single enclosure; an article without one saves nothing.
     */
    public static void saveEncloserOfRssItem(RssItem rssItem) {
        Encloser encloser = rssItem.getEncloser();

        if (encloser != null) {
            encloser.setArticleId(rssItem.getArticleId());
            saveEncloser(encloser);
        }
    }

    /**
     * Attaches every media and enclosure whose article id equals the article's, whatever their
     * saved or cached flags. When several enclosures match, setEncloser runs for each in list
     * order.
     */
    public static List<RssItem> getRssItemsWithMediasAndEncloser() {
        List<RssItem> rssItemList = RssItem.listAll(RssItem.class);
        List<Media> mediaList = Media.listAll(Media.class);
        List<Encloser> enclosers = Encloser.listAll(Encloser.class);

        for (RssItem rssItem : rssItemList) {
            for (Media media : mediaList) {
                if (media.getArticleId().equals(rssItem.getArticleId())) {
                    rssItem.addMediaToList(media);
                }
            }

            for (Encloser encloser : enclosers) {
                if (encloser.getArticleId().equals(rssItem.getArticleId())) {
                    rssItem.setEncloser(encloser);
                }
            }
        }

        return rssItemList;
    }

    /**
     * Callers get a fresh empty ArrayList instead of null or an empty query result.
     */
    public static List<RssItem> getAllRssItems() {
        List<RssItem> rssItemList = getRssItemsWithMediasAndEncloser();
        if (rssItemList == null || rssItemList.size() == 0) {
            rssItemList = new ArrayList<>();
        }

        return rssItemList;
    }

    /**
     * Takes only rows with saved = 1 and only children whose own saved flag is set. A saved
     * article is therefore rebuilt without the unsaved media or enclosures stored under the same
     * article id for its cached copy.
     */
    public static List<RssItem> getSavedRssItems() {
        List<RssItem> rssItemList = RssItem.find(RssItem.class, "saved = 1");
        List<Media> mediaList = Media.listAll(Media.class);
        List<Encloser> enclosers = Encloser.listAll(Encloser.class);

        for (RssItem rssItem : rssItemList) {
            for (Media media : mediaList) {
                if (media.getArticleId().equals(rssItem.getArticleId()) && media.isSaved()) {
                    rssItem.addMediaToList(media);
                }
            }

            for (Encloser encloser : enclosers) {
                if (encloser.getArticleId().equals(rssItem.getArticleId()) && encloser.isSaved()) {
                    rssItem.setEncloser(encloser);
                }
            }
        }

        return rssItemList;
    }

    public static RssItem getRssItem(long rssItemId) {
        return RssItem.findById(RssItem.class, rssItemId);
    }

    /**
     * Deletes every stored row with this article id, saved or cached alike, together with its
     * files and children. It then clears the saved flag only on the passed object, which is not
     * written back.
     */
    public static void findAndDeleteRssItem(RssItem rssItem) {
        List<RssItem> rssItemList = RssItem.find(RssItem.class, "article_id = ?", rssItem.getArticleId());
        if (rssItemList != null) {
            for (RssItem savedRssItem : rssItemList) {
                deleteSavedRssItem(savedRssItem);
            }
        }
        rssItem.setSaved(false);
    }

    /**
     * Children are looked up in the database by article_id, not taken from the object's lists. So
     * media and enclosures stored for any row with this article id are removed, including those of
     * another copy of the same article.
     */
    public static void deleteSavedRssItem(RssItem rssItem) {
        Log.d("DAO", "RssItem delete: " + rssItem.getArticleId());
        List<Encloser> encloserList = Encloser.find(Encloser.class, "article_id = ?", String.valueOf(rssItem.getArticleId()));
        String encloserUri = "";

        if (encloserList != null) {
            for (Encloser encloser : encloserList) {
                encloserUri = encloser.getEncloserPath();

                Log.d("DAO", "Encloser delete, encloser.getArticleId(): " + encloser.getArticleId());
                // A file is removed only when a path is recorded and the file exists, and the
                // delete result is ignored. The enclosure row is deleted either way.
                if (!TextUtils.isEmpty(encloserUri)) {
                    Log.d("DAO", "Encloser delete encloserUri: " + encloserUri);
                    if (new File(encloserUri).exists()) {
                        new File(encloserUri).delete();
                    }
                }
                
                encloser.delete();
            }
        }

        List<Media> mediaList = Media.find(Media.class, "article_id = ?", String.valueOf(rssItem.getArticleId()));
        String thumbnailUri = "";
        String fullImageUri = "";

        if (mediaList != null) {
            for (Media media : mediaList) {
                thumbnailUri = media.getThumbnailPath();
                fullImageUri = media.getFullImagePath();

                Log.d("DAO", "Media delete, media.getArticleId(): " + media.getArticleId());
                // Thumbnail and full image are handled separately, so a media with only one of the
                // two paths still has that file removed.
                if (!TextUtils.isEmpty(thumbnailUri)) {
                    Log.d("DAO", "Media delete thumbnailUri: " + thumbnailUri);

                    if (new File(thumbnailUri).exists()) {
                        new File(thumbnailUri).delete();
                    }
                }
                if (!TextUtils.isEmpty(fullImageUri)) {
                    Log.d("DAO", "Media delete fullImageUri: " + fullImageUri);

                    if (new File(fullImageUri).exists()) {
                        new File(fullImageUri).delete();
                    }
                }

                media.delete();
            }
        }

        rssItem.delete();
    }

    /**
     * getRssItemsWithMediasAndEncloser is used here only to list the articles. deleteSavedRssItem
     * queries children again by article_id and does not use the attached lists.
     */
    public static void deleteAllRssItem() {
        List<RssItem> rssItemList = getRssItemsWithMediasAndEncloser();
        for (RssItem rssItem : rssItemList) {
            deleteSavedRssItem(rssItem);
        }
    }

    /**
     * For online tiles, it matches unsaved rows with this section title and feed URL and attaches
     * only unsaved children. For any other tile type, it matches on feed URL alone, including
     * saved rows, and attaches no children. tileIndex is not used in either query.
     */
    public static List<RssItem> getCachedRssItems(int tileIndex, String rssUrl, String sectionTitle, int tileType) {
        List<RssItem> rssItemList;
        if (tileType == AppStaticFunctions.ONLINE_TYPE) {
            rssItemList = RssItem.find(RssItem.class, "section_title = ? and tile_url = ? and saved = 0", sectionTitle, rssUrl);

            List<Media> mediaList = Media.listAll(Media.class);
            List<Encloser> enclosers = Encloser.listAll(Encloser.class);

            for (RssItem rssItem : rssItemList) {
                for (Media media : mediaList) {
                    if (media.getArticleId().equals(rssItem.getArticleId()) && !media.isSaved()) {
                        rssItem.addMediaToList(media);
                    }
                }

                for (Encloser encloser : enclosers) {
                    if (encloser.getArticleId().equals(rssItem.getArticleId()) && !encloser.isSaved()) {
                        rssItem.setEncloser(encloser);
                    }
                }
            }
        } else {
            rssItemList = RssItem.find(RssItem.class, "tile_url = ?", rssUrl);
        }

        Log.d("DAO", "cachedRssItems: getCachedRssItems size: " + rssItemList.size());
        return rssItemList;
    }

    /**
     * Marks each new item as cached and unsaved and stamps it with the tile index, feed URL and
     * section title, so getCachedRssItems can find it. Then the article is written, followed by
     * its children, which receive the article id inside saveMediasOfRssItem and
     * saveEncloserOfRssItem.
     */
    public static void saveCachedRssItems(List<RssItem> rssItemList, int tileIndex, String rssUrl, String sectionTitle) {
        for (RssItem rssItem : rssItemList) {
            rssItem.setCached(true);
            rssItem.setTileIndex(tileIndex);
            rssItem.setTileUrl(rssUrl);
            rssItem.setSectionTitle(sectionTitle);
            rssItem.setSaved(false);
            // The old rows were just deleted, so each item and its children are written as new
            // rows: Sugar 1.3 only updates a record that still has an id, which would save nothing.
            rssItem.setId(null);
            if (rssItem.getMediaList() != null) {
                for (Media media : rssItem.getMediaList()) {
                    media.setId(null);
                }
            }
            if (rssItem.getEncloser() != null) {
                rssItem.getEncloser().setId(null);
            }
            saveRssItem(rssItem);
            saveMediasOfRssItem(rssItem);
            saveEncloserOfRssItem(rssItem);
        }
    }

    /**
     * First flags in memory each cached item whose article id is also among the saved articles,
     * then deletes the cached rows. Example: cached A and B, saved B, online tile. B is flagged
     * saved, so B's enclosure row is kept, while B's unsaved media and the B row are still
     * deleted. For other tile types, only article rows are deleted and their children stay. Rows
     * whose cached flag is false are logged and kept.
     */
    public static void deleteCachedRssItem(int tileIndex, String rssUrl, String sectionTitle, int tileType) {
        List<RssItem> cachedRssItems = getCachedRssItems(tileIndex, rssUrl, sectionTitle, tileType);
        List<RssItem> localRssItems = getSavedRssItems();

        for (RssItem rssItem : localRssItems) {
            for (RssItem cachedRssItem : cachedRssItems) {
                if (cachedRssItem.getArticleId().equals(rssItem.getArticleId())) {
                    cachedRssItem.setSaved(true);
                    // One match is enough to flag the cached item, so the inner loop stops there.
                    break;
                }
            }
        }

        Log.d("DAO", "cachedRssItems: delete rssItems size:" + cachedRssItems.size());
        for (RssItem rssItem : cachedRssItems) {
            if (rssItem.isCached()) {
                if (tileType == AppStaticFunctions.ONLINE_TYPE) {
                    if (rssItem.hasMedia()) {
                        for (Media media : rssItem.getMediaList()) {
                            if (media.getArticleId().equals(rssItem.getArticleId()) && !media.isSaved()) {
                                media.delete();
                            }
                        }
                    }
                    if (rssItem.hasEncloser() && rssItem.getEncloser().getArticleId().equals(rssItem.getArticleId()) && !rssItem.isSaved()) {
                        rssItem.getEncloser().delete();
                    }
                }

                rssItem.delete();
            } else {
                Log.d("DAO", "cachedRssItems: not delete rssItem: " + rssItem.getArticleId());
            }
        }
    }

    /**
     * A null or empty new list leaves the existing cache untouched. Otherwise the old rows are
     * deleted before saving, because saveCachedRssItems inserts new rows and would add duplicates
     * next to the old ones.
     */
    public static void updateCachedRssItem(List<RssItem> rssItemList, int tileIndex, String rssUrl, String sectionTitle, int tileType) {
        if (rssItemList != null && rssItemList.size() > 0) {
            Log.d("DAO", "cachedRssItems: tileIndex: " + tileIndex
                    + ", sectionTitle: " + sectionTitle + ", rssItemList size: "
                    + rssItemList.size());

            deleteCachedRssItem(tileIndex, rssUrl, sectionTitle, tileType);
            Log.d("DAO", "cachedRssItems: save rssItems size:" + rssItemList.size());
            saveCachedRssItems(rssItemList, tileIndex, rssUrl, sectionTitle);
        }
    }


    public static void saveBuilding(Building building) {
        building.save();
    }

    public static List<Building> getAllBuildings() {
        return Building.listAll(Building.class);
    }

    public static void saveDepartment(Department department) {
        department.save();
    }

    public static List<Department> getAllDepartments() {
        return Department.listAll(Department.class);
    }

    /**
     * Builds the image URL from the stored web-service URL, then /university_images/, then the app
     * id (default 1), then the image name. Example: WS URL X and app id 7 give
     * X/university_images/7/photo.jpg. Departments get the building id before saving. The building
     * is saved last, so it stores the file path returned by the download.
     */
    public static void saveBuildingsWithDepartments(Context context, List<Building> buildingList) {
        String imageDirPath = context.getFilesDir().getAbsolutePath() + "/" + DB_ENCLOSER_DIR;
        SharedPreferences appSharedPref = SharedPreferencesHelper.getApplicationPreference(context);
        String baseUrl = appSharedPref.getString(SharedPreferencesHelper.APP_PREF_WS_URL, "") +
                "/university_images/" +
                appSharedPref.getString(SharedPreferencesHelper.APP_PREF_APP_ID, "1") + "/";

        for (Building building : buildingList) {
            List<Department> departmentList = building.getDepartmentList();

            if (departmentList != null) {
                for (Department department : departmentList) {
                    department.setBuildingId(building.getBuildingId());
                    saveDepartment(department);
                }
            }

            String imageUrl = baseUrl + building.getImageName();
            Log.d("DAO", "Building imageUrl: " + imageUrl);
            // A building without an image name is saved without a download, keeping whatever image
            // path it already had.
            if (!TextUtils.isEmpty(building.getImageName())) {
                building.setImageFilePath(InternetHelper.downloadFileFromUrl(imageUrl, imageDirPath, building.getImageName()));
            }
            saveBuilding(building);
        }
    }

    /**
     * Joins on building id in nested loops. A department whose building id matches no building is
     * left out of the result.
     */
    public static List<Building> getAllBuildingsWithDepartments() {
        List<Building> buildingList = DAO.getAllBuildings();
        List<Department> departmentList = DAO.getAllDepartments();

        for (Building building : buildingList) {
            for (Department department : departmentList) {
                if (building.getBuildingId() == department.getBuildingId()) {
                    building.addDepartment(department);
                }
            }
        }

        return buildingList;
    }

    /**
     * Deletes each building's downloaded image when a path is recorded, then the building row. All
     * department rows are deleted afterwards, including any that match no building.
     */
    public static void deleteAllBuildingsAndDepartments() {
        List<Building> buildingList = getAllBuildings();

        if (buildingList != null) {
            boolean result ;
            for (Building building : buildingList) {
                Log.d("DAO", "Building delete image: " + building.getImageFilePath());
                if (!TextUtils.isEmpty(building.getImageFilePath())) {
                    result = new File(building.getImageFilePath()).delete();
                    Log.d("DAO", "Building delete image success: " + result);
                }
                building.delete();
            }
        }

        List<Department> departmentList = getAllDepartments();

        if (departmentList != null) {
            for (Department department : departmentList) {
                department.delete();
            }
        }
    }
}
