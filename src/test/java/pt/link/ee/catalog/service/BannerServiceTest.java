/*
 * Exercises BannerService's static create, update and delete calls and updateCategoryBanner
 * against a GenericDelegator, then reads records back by primary key to check what each call
 * stored. Each call takes the DispatchContext and a context map built by banner or category, and
 * returns a result map that assertSuccess or assertError checks. The image test also reads the
 * written file under /tmp/ofbiz-images, so that directory must be writable when the test runs.
 */
package pt.link.ee.catalog.service;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Map;

import org.junit.Test;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.util.ByteWrapper;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.LocalDispatcher;

public class BannerServiceTest {

    /**
     * JUnit 4 makes a new instance for each test method, so each test builds its own delegator and
     * a dispatch context over it.
     */
    GenericDelegator delegator = new GenericDelegator();
    DispatchContext dctx = new DispatchContext(new LocalDispatcher(delegator));

    /**
     * A null image leaves imageFile null. Otherwise the text's bytes, in the platform charset,
     * become the file's contents, so the test can compare the written file with the same text. The
     * assertions below expect the stored name to end in .png, as originalImageFilePath does.
     */
    Map banner(String bannerId, String url, String image) {
        return UtilMisc.toMap("bannerId", bannerId, "productStoreId", "STORE", "bannerReferencedUrl", url,
                "imageFile", image == null ? null : new ByteWrapper(image.getBytes()), "originalImageFilePath", "c:\\img\\sale.png");
    }

    GenericValue find(String entity, Map key) throws Exception {
        return delegator.findByPrimaryKey(entity, key);
    }

    /**
     * errorMessage is used as the assertion's failure text, so a failed call shows its error
     * rather than only the wrong responseMessage.
     */
    static void assertSuccess(Map result) {
        assertEquals((String) result.get("errorMessage"), "success", result.get("responseMessage"));
    }

    /**
     * A result whose responseMessage is error but which has no errorMessage fails here with a
     * NullPointerException, not an assertion error.
     */
    static void assertError(Map result, String message) {
        assertEquals("error", result.get("responseMessage"));
        assertTrue((String) result.get("errorMessage"), ((String) result.get("errorMessage")).contains(message));
    }

    @Test
    public void createAndUpdateBannerStoreTheBannerAndItsImage() throws Exception {
        // Deleting any file left by an earlier run means the read below proves that this run wrote
        // the file.
        File image = new File("/tmp/ofbiz-images/banners/STORE/B1.png");
        image.delete();
        assertSuccess(BannerService.createBanner(dctx, banner("B1", "/sale", "first")));

        assertEquals("first", Files.readString(image.toPath()));
        GenericValue stored = find("Banner", UtilMisc.toMap("bannerId", "B1"));
        // For store STORE and banner B1, the file is expected at
        // /tmp/ofbiz-images/banners/STORE/B1.png and the stored URL is the same path under
        // /images.
        assertEquals("/images/banners/STORE/B1.png", stored.getString("bannerImageUrl"));
        assertEquals("/sale", stored.getString("bannerReferencedUrl"));

        assertSuccess(BannerService.updateBanner(dctx, banner("B1", "/winter", "second")));
        assertEquals("second", Files.readString(image.toPath()));
        assertEquals("/winter", find("Banner", UtilMisc.toMap("bannerId", "B1")).getString("bannerReferencedUrl"));

        assertError(BannerService.createBanner(dctx, banner("B2", "/sale", null)), "Null Image!");
        // B1 already exists after the first create, so a second create of it must fail.
        assertError(BannerService.createBanner(dctx, banner("B1", "/sale", "again")), "Problem storing the Banner");
        assertError(BannerService.updateBanner(dctx, banner("B9", "/sale", null)), "Banner B9 not found!");
        assertError(BannerService.createBanner(dctx, banner("", "/sale", "x")), "Empty bannerId!");
        // "../../B3" placed under banners/STORE would resolve to /tmp/ofbiz-images/B3.png.
        // Removing that file first lets the final check show that nothing was written outside the
        // banners folder.
        new File("/tmp/ofbiz-images/B3.png").delete();
        assertError(BannerService.createBanner(dctx, banner("../../B3", "/sale", "x")), "Image file outside banners");
        assertFalse(new File("/tmp/ofbiz-images/B3.png").exists());
    }

    Map category(String bannerId) {
        return UtilMisc.toMap("prodCatalogId", "CAT", "productCategoryId", "PC1", "prodCatalogCategoryTypeId", "PCCT_BROWSE_ROOT",
                "fromDate", "2026-01-01 00:00:00.000", "bannerId", bannerId);
    }

    /**
     * Builds the primary key of the ProdCatalogCategory record: bannerId is removed, and fromDate
     * becomes a Timestamp for the same instant that category passes as text.
     */
    Map categoryKey() {
        Map key = category(null);
        key.remove("bannerId");
        key.put("fromDate", Timestamp.valueOf("2026-01-01 00:00:00"));
        return key;
    }

    @Test
    public void deleteBannerDissociatesItsCategoriesAndStore() throws Exception {
        delegator.create("Banner", UtilMisc.toMap("bannerId", "B1", "productStoreId", "STORE"));
        Map key = categoryKey();
        key.put("bannerId", "B1");
        delegator.create("ProdCatalogCategory", key);

        assertSuccess(BannerService.deleteBanner(dctx, UtilMisc.toMap("bannerId", "B1")));

        // Deleting the banner is expected to clear bannerId on its category and productStoreId on
        // the banner, while the banner record itself remains.
        assertNull(find("ProdCatalogCategory", categoryKey()).get("bannerId"));
        GenericValue banner = find("Banner", UtilMisc.toMap("bannerId", "B1"));
        assertNotNull(banner);
        assertNull(banner.get("productStoreId"));
        assertError(BannerService.deleteBanner(dctx, UtilMisc.toMap("bannerId", "")), "Empty bannerId!");
    }

    @Test
    public void updateCategoryBannerSetsAndClearsTheBanner() throws Exception {
        // This runs before the category record exists, so the update must report it missing.
        assertError(BannerService.updateCategoryBanner(dctx, category("B1")), "Category not found!");
        delegator.create("ProdCatalogCategory", categoryKey());

        assertSuccess(BannerService.updateCategoryBanner(dctx, category("B1")));
        assertEquals("B1", find("ProdCatalogCategory", categoryKey()).getString("bannerId"));
        // An empty bannerId is expected to be stored as null rather than as an empty string.
        assertSuccess(BannerService.updateCategoryBanner(dctx, category("")));
        assertNull(find("ProdCatalogCategory", categoryKey()).get("bannerId"));
    }
}
