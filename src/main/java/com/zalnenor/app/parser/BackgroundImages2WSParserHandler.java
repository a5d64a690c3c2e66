/*
 * Handles a SAX parse of a configuration reply, sending each element's text to a store chosen by
 * its end tag: application, offers-view, version, logo and OpenX preferences, image files under
 * the app's files directory, and a list of CategoryData built from each searchCat element.
 * startDocument must run first, since it creates the category list, the two shared editors and the
 * files directory that endElement uses. The shared editors are committed, and the categories
 * written to files, only in endDocument. The offers-view, version and logo preferences are applied
 * at once through their own editors.
 */
package com.zalnenor.app.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zalnenor.app.helpers.InternetHelper;
import com.zalnenor.app.helpers.SharedPreferencesHelper;
import com.zalnenor.app.models.CategoryData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BackgroundImages2WSParserHandler extends DefaultHandler {

    private final static String TAG = "BI2WSParser";

    /**
     * Text of the element being read. It is null between an end tag and the next start tag, and
     * characters drops any text that arrives then.
     */
    private StringBuilder nodeValueBuilder;
    /**
     * Category being filled by the current searchCat element. Its child tags catid, catname,
     * description, path and create_date write into it, so they fail on null unless a searchCat was
     * opened before them.
     */
    private CategoryData categoryData;
    /**
     * Finished categories in document order. The list is created in startDocument, then written
     * out and dropped in endDocument.
     */
    private ArrayList<CategoryData> categoryList;

    private Context mContext;
    private File cacheDir;
    private SharedPreferences applicationPref = null;
    private SharedPreferences.Editor editor = null;

    /**
     * Holds the OpenX domain, tile id and ad unit ids. Its editor is committed together with the
     * application editor at the end of the document.
     */
    private SharedPreferences openXpref = null;
    private SharedPreferences.Editor editorOpenX = null;

    /**
     * Index for the next tip image file. startDocument does not reset it, so a second parse with
     * the same handler keeps counting from where the first stopped.
     */
    private int quickTipCount = 0;

    public BackgroundImages2WSParserHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void startDocument() {
        categoryList = new ArrayList<CategoryData>();

        applicationPref = SharedPreferencesHelper
                .getApplicationPreference(mContext);
        editor = applicationPref.edit();

        openXpref = SharedPreferencesHelper.getOpenXAuidPreference(mContext);
        editorOpenX = openXpref.edit();

		// Internal files directory that holds the LogoImage, CategoryImage, Category and tip
		// folders.
		cacheDir= mContext.getFilesDir();
    }

    @Override
    public void startElement(String nameSpaceURi, String localName, String qName, Attributes atts) {

        // A builder left over from a parent element is kept. Text read after the parent's start
        // tag, such as whitespace, therefore becomes part of its first child's value.
        if (nodeValueBuilder == null) {
            nodeValueBuilder = new StringBuilder();
        }

        if (localName.equalsIgnoreCase("DocumentElement")) {
            Log.i(TAG, "Parsing Start");
        }
        else if (localName.equalsIgnoreCase("categoryData")) {
            Log.i(TAG, "Parsing category: Started parsing Category");
        }
        else if(localName.equalsIgnoreCase("searchCat")){
            if (categoryData != null) {
                categoryData = null;
            }

            // Each searchCat starts a fresh category. The previous one was already added to
            // categoryList at its end tag, so replacing the reference loses nothing.
            categoryData = new CategoryData();
        }
    }


    @Override
    public void endElement(String nameSpaceURi, String localName, String qName) {
        if (localName.equalsIgnoreCase("DocumentElement")) {
            Log.i(TAG, "Parsing Finished");

        } else if (localName.equalsIgnoreCase("publication_name")) {
            Log.i(TAG, "publication_name: " + nodeValueBuilder.toString());
            editor.putString(
                    SharedPreferencesHelper.APP_PREF_PUBLICATION_NAME,
                    nodeValueBuilder.toString());

        } else if (localName.equalsIgnoreCase("submit_news_email_address")) {
            Log.i(TAG, "submit_news_email_address: " + nodeValueBuilder.toString());
            editor.putString(
                    SharedPreferencesHelper.APP_PREF_EMAIL_ADDRESS,
                    nodeValueBuilder.toString());


        } else if (localName.equalsIgnoreCase("submit_feedback_email_address")) {
            Log.i(TAG, "submit_feedback_email_address: " + nodeValueBuilder.toString());

            editor.putString(
                    SharedPreferencesHelper.APP_PREF_FEEDBACK_ADDRESS,
                    nodeValueBuilder.toString());

        } else if (localName.equalsIgnoreCase("short_url")) {
            Log.i(TAG, "short_url: " + nodeValueBuilder.toString());
            editor.putString(
                    SharedPreferencesHelper.APP_PREF_SHORT_URL,
                    nodeValueBuilder.toString());

        }
        else if(localName.equalsIgnoreCase("show_offers_view")){
            Log.i(TAG, "show_offers_view: " + nodeValueBuilder.toString());
            SharedPreferences offersViewPref = SharedPreferencesHelper.getOffersViewPref(mContext);
            // This local editor shadows the field, so the value is applied now instead of at
            // endDocument. The backgroundImageVersionNumber and logo_image branches work the same
            // way.
            SharedPreferences.Editor editor = offersViewPref.edit();
            editor.putString(SharedPreferencesHelper.OFFERS_VIEW_PREF_SHOW_OFFERS, nodeValueBuilder.toString());
            editor.apply();
        }

        else if (localName.equalsIgnoreCase("tid")) {
            Log.i(TAG, "tid: " + nodeValueBuilder.toString());
            // Empty text is skipped. Other non-numeric text makes Integer.parseInt throw
            // NumberFormatException, which ends the parse.
            if(!TextUtils.isEmpty(nodeValueBuilder.toString()))
                editorOpenX.putInt(SharedPreferencesHelper.OPEN_X_PREF_HOME_TILE_BOARD_TID, Integer.parseInt(nodeValueBuilder.toString()));

        }

        else if (localName.equalsIgnoreCase("backgroundImageVersionNumber")) {
            Log.i(TAG, "backgroundImageVersionNumber: " + nodeValueBuilder.toString());
            SharedPreferences wsVersionPref = SharedPreferencesHelper.getWSVersionPref(mContext);
            SharedPreferences.Editor editor = wsVersionPref.edit();
            editor.putString(SharedPreferencesHelper.WS_VERSION_PREF_BACKGROUND_IMAGES_WS_VERSION,
                    nodeValueBuilder.toString());
            editor.apply();
        }

        else if(localName.equalsIgnoreCase("logo_image")){
            // Only non-empty text starts a download. An empty logo_image leaves the stored URL and
            // path as they were.
            if(!nodeValueBuilder.toString().equalsIgnoreCase("")&&nodeValueBuilder.toString()!=null) {
                Log.i(TAG, "logo_image: " + nodeValueBuilder.toString());
                SharedPreferences logoImagePathPref = SharedPreferencesHelper.getLogoImagePathPref(mContext);
                SharedPreferences.Editor editor = logoImagePathPref.edit();
                String logoImageUrl = nodeValueBuilder.toString();
                String directoryPath = cacheDir.getAbsolutePath() + "/LogoImage";
                // The logo is saved as LogoImage/logo.png, and the path returned by the download
                // helper is stored beside the URL.
                String logoImagePath = InternetHelper.downloadFileFromUrl(logoImageUrl, directoryPath, "logo.png");

                editor.putString(SharedPreferencesHelper.LOGO_IMAGE_PREF_URL, logoImageUrl);
                editor.putString(SharedPreferencesHelper.LOGO_IMAGE_PREF_PATH, logoImagePath);
                editor.apply();
            }
        }

        //----Quick Tip Image save----
        else if (localName.equalsIgnoreCase("deal_tip_URL1")) {
            Log.i(TAG, "deal_tip_URL1: " + nodeValueBuilder.toString());

            storeQuickTipImageIntoFile(nodeValueBuilder.toString(), quickTipCount);

            quickTipCount++;

        }
        else if (localName.equalsIgnoreCase("deal_tip_URL2")) {

            Log.i(TAG, "deal_tip_URL2: " + nodeValueBuilder.toString());
            storeQuickTipImageIntoFile(nodeValueBuilder.toString(), quickTipCount);
            quickTipCount++;
        }

        else if (localName.equalsIgnoreCase("deal_tip_URL3")) {

            Log.i(TAG, "deal_tip_URL3: " + nodeValueBuilder.toString());

            storeQuickTipImageIntoFile(nodeValueBuilder.toString(), quickTipCount);
            quickTipCount++;
        }

        else if (localName.equalsIgnoreCase("main_tip_URL1")) {

            Log.i(TAG, "main_tip_URL1: " + nodeValueBuilder.toString());

            storeQuickTipImageIntoFile(nodeValueBuilder.toString(), quickTipCount);
            quickTipCount++;
        }

        else if (localName.equalsIgnoreCase("main_tip_URL2")) {

            Log.i(TAG, "main_tip_URL2: " + nodeValueBuilder.toString());

            storeQuickTipImageIntoFile(nodeValueBuilder.toString(), quickTipCount);
            quickTipCount++;
        }

        else if (localName.equalsIgnoreCase("main_tip_URL3")) {

            Log.i(TAG, "main_tip_URL3: " + nodeValueBuilder.toString());

            storeQuickTipImageIntoFile(nodeValueBuilder.toString(), quickTipCount);
            quickTipCount++;
        }

        else if (localName.equalsIgnoreCase("privacy_conerns")) {
            Log.i(TAG, "privacy_conerns: " + nodeValueBuilder.toString());
            editor.putString(
                    SharedPreferencesHelper.APP_PREF_PRIVACY_URL,
                    nodeValueBuilder.toString());
        }

        else if (localName.equalsIgnoreCase("version_number")) {
            Log.i(TAG, "version_number: " + nodeValueBuilder.toString());

            editor.putString(
                    SharedPreferencesHelper.APP_PREF_VERSION,
                    nodeValueBuilder.toString());
        }
        else if (localName.equalsIgnoreCase("categoryData")) {
            Log.i(TAG, "Category Data parsing End");

        }
        else if(localName.equalsIgnoreCase("searchCat")){

            Log.i(TAG, "categoryData: " + "catid: " + categoryData.getCatId() + ", catname: " + categoryData.getCatName() + ", " +
                    "description: " + categoryData.getDescription());
            categoryList.add(categoryData);
        }
        else if(localName.equalsIgnoreCase("catid")){
            categoryData.setCatId(nodeValueBuilder.toString());
        }
        else if(localName.equalsIgnoreCase("catname")){
            categoryData.setCatName(nodeValueBuilder.toString());
        }
        else if(localName.equalsIgnoreCase("description")){
            categoryData.setDescription(nodeValueBuilder.toString());
        }
        else if(localName.equalsIgnoreCase("path")){
            Log.i(TAG, "categoryData: " + "path: " + nodeValueBuilder.toString());

            String categoryImageUrl = nodeValueBuilder.toString();
	        String directoryPath = cacheDir.getAbsolutePath() + "/CategoryImage";
            // The catid is the file name, so catid must come before path inside a searchCat. A
            // name that resolves outside CategoryImage, such as one containing .., is refused.
            if (isInsideDirectory(directoryPath, categoryData.getCatId())) {
                InternetHelper.downloadFileFromUrl(categoryImageUrl, directoryPath, categoryData.getCatId());
            } else {
                Log.w(TAG, "categoryData: skipped image for catid: " + categoryData.getCatId());
            }
        }
        else if(localName.equalsIgnoreCase("create_date")){
            categoryData.setCreateDate(nodeValueBuilder.toString());
        }

        //-------------------OpenX AUID Data----------------------//
        else if (localName.equalsIgnoreCase("openXdata")) {
            Log.i(TAG, "Parsing End");
        } else if (localName.equalsIgnoreCase("domain")) {
            String openxDomain = nodeValueBuilder.toString()
                    .replaceAll(".+//", "")
                    .replaceAll("/.+", "");

            editorOpenX.putString(SharedPreferencesHelper.OPEN_X_PREF_DOMAIN,
                    openxDomain);
            Log.i("SplashScreenActivity", "domain: " + openxDomain);
        }
        else if (localName.equalsIgnoreCase("android_openXid_tile19")) {
            // Long.valueOf throws NumberFormatException on empty or non-numeric text, and the
            // other two ad unit ids behave the same way.
            editorOpenX.putLong(SharedPreferencesHelper.OPEN_X_SMALL_BANNER_AUID,
                    Long.valueOf(nodeValueBuilder.toString()));
        } else if (localName.equalsIgnoreCase("android_openXid_tile20")) {
            editorOpenX.putLong(SharedPreferencesHelper.OPEN_X_BANNER_AUID,
                    Long.valueOf(nodeValueBuilder.toString()));
        }
        else if (localName.equalsIgnoreCase("android_openXid_tile22")) {
            editorOpenX.putLong(SharedPreferencesHelper.OPEN_X_INTERSTITIAL_AUID,
                    Long.valueOf(nodeValueBuilder.toString()));

        }

        // Clearing the builder keeps text between this end tag and the next start tag out of every
        // value.
        nodeValueBuilder = null;
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();

        // commit writes synchronously, so all collected values are on disk before the categories
        // are stored.
        editor.commit();
        editorOpenX.commit();

        storeCategoryIntoInternalStorage(categoryList);
        categoryList.clear();
        categoryList = null;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if ( nodeValueBuilder != null ) {
            nodeValueBuilder.append( new String(ch, start, length) );
        }
    }

    /**
     * Serializes each collected category, marked as checked, into its own file under Category with
     * one ObjectOutputStream per file. An IOException, including one for an object that cannot be
     * serialized, is printed, and the loop moves on to the next category.
     */
    private void storeCategoryIntoInternalStorage(ArrayList<CategoryData> categoryList) {

        File categoryFile  = new File(cacheDir.getAbsolutePath() + "/Category");

        if(!categoryFile.isDirectory()){
            categoryFile.mkdir();
        }

        for (int i = 0; i < categoryList.size(); i++) {

            CategoryData data = categoryList.get(i);
            data.setChecked(true);

            // The list index is appended to the catid, so catid 12 at index 3 gives the file 123,
            // and repeated catids get separate files.
            String fileName = data.getCatId() + String.valueOf(i);
            if (!isInsideDirectory(categoryFile.getAbsolutePath(), fileName)) {
                Log.w(TAG, "categoryData: skipped storing catid: " + data.getCatId());
                continue;
            }

            try {
                ObjectOutput out = new ObjectOutputStream(new FileOutputStream(categoryFile +"/" + fileName));
                try {
                    out.writeObject(data);
                } finally {
                    out.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves both paths canonically, which removes .. and symbolic links, and accepts the name
     * only if the result lies strictly below the directory. A name like ../x, a name that resolves
     * to the directory itself, or an IOException all give false. String.valueOf turns a null name
     * into the text null.
     */
    private static boolean isInsideDirectory(String directoryPath, String fileName) {
        try {
            File base = new File(directoryPath).getCanonicalFile();
            File target = new File(base, String.valueOf(fileName)).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes Base64 text with default flags and writes the bytes to TipsImage plus the position
     * in the tip folder, replacing any file of that name. Invalid Base64 makes decode throw
     * IllegalArgumentException, which is not caught here.
     */
    private void storeQuickTipImageIntoFile(String data, int position){
        File QuickTipFile = new File(cacheDir.getAbsolutePath() + "/QickTipImageCache");

        if(!QuickTipFile.isDirectory()){
            // mkdir creates only this last folder, which is enough because the files directory
            // already exists.
            QuickTipFile.mkdir();
        }

        String fileName = "TipsImage" + String.valueOf(position);

        byte[] imageBytes = Base64.decode(data, 0);

        try {
            FileOutputStream fos = new FileOutputStream(QuickTipFile.getAbsolutePath() + "/" + fileName);
            try {
                fos.write(imageBytes);

                fos.flush();
            } finally {
                fos.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
