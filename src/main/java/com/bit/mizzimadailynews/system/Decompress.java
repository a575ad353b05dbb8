/*
 * Unpacks a downloaded issue archive and imports its articles. The constructor fixes the zip path
 * and creates the target folder under BASEDIR/issues. The background step sets the password when
 * the archive is encrypted, rejects any entry that would land outside the target folder, then
 * extracts everything. Post-execute parses newshub_pages.xml from the extracted folder and stores
 * each Article tagged with the issue name. It then opens ArticleView unless the task was built
 * with activity set. A "running" preference is true from pre-execute until post-execute finishes.
 */
package com.bit.mizzimadailynews.system;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bit.mizzimadailynews.ArticleView;
import com.bit.mizzimadailynews.Util;
import com.bit.mizzimadailynews.db.DatabaseManager;
import com.bit.mizzimadailynews.object.Article;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class Decompress extends AsyncTask<String, String, String> {
    private String _zipFile;
    private String _location;
    private String issueName;
    private ProgressDialog progressDialog;
    private Context ctx;
    private  boolean isActivity;
    byte[] buf = new byte[4096];

    /**
     * Leaves isActivity false, so a successful run starts ArticleView; mkdir creates only the last
     * folder level and no missing parents.
     */
    public Decompress(String issueName, Context ctx) {
        this.ctx = ctx;
        this._zipFile = Constants.BASEDIR+"issues/" + issueName + ".zip";
        this.issueName = issueName;
        this._location = Constants.BASEDIR + "issues/" + issueName;
        init();
        File f = new File(Constants.BASEDIR + "issues/" + issueName );
        f.mkdir();
    }
    public Decompress(String issueName, Context ctx, boolean activity) {
        this.ctx = ctx;
        this._zipFile = Constants.BASEDIR+"issues/" + issueName + ".zip";
        this.issueName = issueName;
        this._location = Constants.BASEDIR + "issues/" + issueName;
        init();
        File f = new File(Constants.BASEDIR + "issues/" + issueName );
        f.mkdir();
        this.isActivity = activity;
    }

    private void init() {
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("Loading...");
    }

    @Override
    protected void onPreExecute() {
        if (ctx != null) {
            progressDialog.show();
        }
        SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
        runCheck.edit().putBoolean("running", true).commit();
        super.onPreExecute();
    }

    protected String doInBackground(String... params) {
        try  {
        	ZipFile zip = new ZipFile(_zipFile);
        	Log.e("zip", _zipFile);
        	// The archive password is the MD5 of a fixed salt plus the issue name
        	String password="YOUR_ZIP_PASSWORD_SALT"+issueName;
        	String pass=Util.MD5(password);
        	if (zip.isEncrypted()) {
			        zip.setPassword(pass);
			}
        	String dest = Constants.BASEDIR+"issues/" + issueName;
        	// Checking every entry first means nothing is written when even one entry escapes the
        	// destination.
        	checkEntries(zip, dest);
        	zip.extractAll(dest);
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
            return e.toString();
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. With dest issues/X, entry "../Y/a"
     * resolves to issues/Y/a, which lacks the issues/X/ prefix, so an IOException is thrown and
     * doInBackground returns its text. The second test admits an entry resolving to the folder
     * itself.
     */
    private static void checkEntries(ZipFile zip, String dest) throws Exception {
        String base = new File(dest).getCanonicalPath() + File.separator;
        List<?> headers = zip.getFileHeaders();
        if (headers == null) {
            return;
        }
        for (Object o : headers) {
            String name = ((FileHeader) o).getFileName();
            String target = new File(dest, name).getCanonicalPath();
            if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                throw new IOException("Entry outside target folder: " + name);
            }
        }
    }

    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
    }

    protected void onPostExecute(String result) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A non-null result is the exception text from doInBackground; the running flag is cleared
        // and nothing is imported.
        if (result != null) {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("running", false).commit();
            Toast.makeText(ctx, "Can't open this issue, please download it again!", Toast.LENGTH_SHORT).show();
            return;
        }
        String path = Constants.BASEDIR+"issues/" + issueName + "/newshub_pages.xml";
        MyXMLParser mxp = new MyXMLParser(path);
        try {
            Dao<Article, ?> articleDao = new DatabaseManager(ctx).getDao(Article.class);
            ArrayList<Article> articleList = mxp.getArticlelist();
            // createOrUpdate updates a row whose id already exists, so reopening an issue
            // refreshes its articles rather than failing on duplicates.
            for (Article article : articleList) {
                article.setIssueName(issueName);
                articleDao.createOrUpdate(article);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        SharedPreferences runCheck = PreferenceManager.getDefaultSharedPreferences(ctx);
        runCheck.edit().putBoolean("running", false).commit();
        if (!isActivity) {
            Intent it = new Intent(ctx, ArticleView.class);
            // NEW_TASK is required to start an activity from a context that isn't an Activity.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("aid", 0);
            it.putExtra("issueName", issueName);
            ctx.startActivity(it);
        }
    }
}
