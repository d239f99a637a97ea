/*
 * Looks up one taxonomy row by its code through DbUtil's shared database, and either returns it as
 * a Taxonomy object or reduces it to a single specialty string.
 */
package com.bravilin.services.db;

import android.database.Cursor;

import com.bravilin.models.common.Taxonomy;

public class TaxonomyDAO {

    private final static String DB_TABLE_TAXONOMY = "taxonomy";
    private final static String[] allColumns = {"code","classification", "specialization"};

    /**
     * Prefers specialization and falls back to classification when specialization is null. Returns
     * null when no row matches the code or the lookup failed.
     */
    public String getSpeacilityForTaxonomyCode(String code){
        Taxonomy t = this.getTaxonomy(code);
        if(t == null)
            return null;

        if(t.specialization == null)
            return t.classification;

        return t.specialization;
    }

    public Taxonomy getTaxonomy(String code){
        Taxonomy t = new Taxonomy();

        // Any RuntimeException from the query or the cursor reads is swallowed and reported as
        // null, the same result as a missing row.
        try{
            Cursor cursor = DbUtil.getWritableDatabase().query(DB_TABLE_TAXONOMY,
                    allColumns,
                    "code=?", new String[] { code }, null, null, null
            );

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    t.code = cursor.getString(0);
                    t.classification = cursor.getString(1);
                    t.specialization = cursor.getString(2);

                    cursor.close();
                    return t;
                }else{
                    cursor.close();
                    return null;
                }
            }else{
                return null;
            }
        }catch (RuntimeException e) {
        }

        return null;
    }
}
