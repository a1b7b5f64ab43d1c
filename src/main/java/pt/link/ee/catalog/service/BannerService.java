package pt.link.ee.catalog.service;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.ofbiz.base.util.Debug;
import org.ofbiz.base.util.UtilDateTime;
import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.base.util.UtilProperties;
import org.ofbiz.entity.GenericCreateException;
import org.ofbiz.entity.GenericDelegator;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericFindException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.util.ByteWrapper;
import org.ofbiz.service.DispatchContext;
import org.ofbiz.service.ServiceUtil;

/**
 * contains services for handling banners.
 */
public class BannerService {

	public static final String module = BannerService.class.getName();
	/**
	 * These values only select the branch in updateOrCreateBanner.
	 */
	private static final int CREATE_BANNER = 0;
	private static final int UPDATE_BANNER = 1;

	/**
	 * Create or update a Banner depending on the action.
	 * 
	 * @param dispatchContext
	 *            The DispatchContext invoking this method.
	 * @param parameters
	 *            A Map containing user inputs. The valid expected keys are
	 *            defines in BannerService.BannerInfo constructor.
	 * @param action
	 *            The action to perform (CREATE_BANNER or UPDATE_BANNER). Any
	 *            other value results in an error.
	 * @return The result of the service execution as an Map (success/failure
	 *         message).
	 */
	private static Map updateOrCreateBanner(DispatchContext dispatchContext,
			Map parameters, int action) {

		// The BannerInfo constructor also checks the delegator, bannerId and image path. Its
		// failures arrive as GenericEntityException and are reported as storing errors.
		try {
			BannerInfo bannerInfo = new BannerInfo(dispatchContext
					.getDelegator(), parameters);

			if (action == CREATE_BANNER) {
				bannerInfo.create();
			} else if (action == UPDATE_BANNER) {
				bannerInfo.update();
			} else {
				// Reached only when action is neither CREATE_BANNER nor UPDATE_BANNER.
				return (ServiceUtil.returnError("Unknown action: " + action));
			}

		} catch (IOException ioe) {
			String msg = "Problem uploading Image";
			Debug.logError(ioe, msg, module);

			return (ServiceUtil.returnError(msg + ": " + ioe.getMessage()));
		} catch (GenericEntityException gee) {
			String msg = "Problem storing the Banner";
			Debug.logError(gee, msg, module);

			return (ServiceUtil.returnError(msg + ": " + gee.getMessage()));
		}

		return (ServiceUtil.returnSuccess());
	}

	/**
	 * Create a new Banner and add it to Delegator, optionally with file.
	 * 
	 * @param dispatchContext
	 *            The DispatchContext invoking this method.
	 * @param parameters
	 *            A Map containing user inputs. The valid expected keys are
	 *            defines in BannerService.BannerInfo constructor.
	 * @return The result of the service execution as an Map (success/failure
	 *         message).
	 */
	public static Map createBanner(DispatchContext dispatchContext,
			Map parameters) {

		Debug.log("createBanner(DispatchContext, Map)", module);

		return (updateOrCreateBanner(dispatchContext, parameters,
				CREATE_BANNER));
	}

	/**
	 * Update an existing Banner and update Delegator, optionally with file.
	 * 
	 * @param dispatchContext
	 *            The DispatchContext invoking this method.
	 * @param parameters
	 *            A Map containing user inputs. The valid expected keys are
	 *            defines in BannerService.BannerInfo constructor.
	 * @return The result of the service execution as an Map (success/failure
	 *         message).
	 */
	public static Map updateBanner(DispatchContext dispatchContext,
			Map parameters) {

		Debug.log("updateBanner(DispatchContext, Map)", module);

		return (updateOrCreateBanner(dispatchContext, parameters,
				UPDATE_BANNER));
	}

	/**
	 * Delete the specified Banner.
	 * 
	 * @param dispatchContext
	 *            - The DispatchContext invoking this method.
	 * @param parameters -
	 *            A Map containing user inputs. The valid expected keys are
	 *            defines in BannerService.BannerInfo constructor.
	 * @return response - The result of the service execution as an Map
	 *         (success/failure message).
	 */
	public static Map deleteBanner(DispatchContext dispatchContext,
			Map parameters) {

		Debug.log("deleteBanner(DispatchContext, Map)", module);

		try {
			BannerInfo bannerInfo = new BannerInfo(dispatchContext
					.getDelegator(), (String) parameters.get("bannerId"));
			// The Banner row is kept. Only its category links and its product store are cleared.
			bannerInfo.dissociateProductStore();
		} catch (GenericEntityException gee) {
			String msg = "Problem deleting the Banner";
			Debug.logError(gee, msg, module);

			return (ServiceUtil.returnError(msg + ": " + gee.getMessage()));
		}

		return (ServiceUtil.returnSuccess());
	}
	
	/**
	 * Updates the banner for a category
	 * @param dispatchContext
	 * @param parameters
	 * @throws Exception
	 */
	public static Map updateCategoryBanner(DispatchContext dispatchContext, Map parameters)
		throws Exception {
		Debug.log("updateCategoryBanner(DispatchContext, Map)", module);

		String prodCatalogId = (String)parameters.get("prodCatalogId");
		String productCategoryId = (String)parameters.get("productCategoryId");
		String prodCatalogCategoryTypeId = (String)parameters.get("prodCatalogCategoryTypeId");
		String fromDate = (String)parameters.get("fromDate");
		String bannerId = (String)parameters.get("bannerId");

		// fromDate must start with "yyyy-MM-dd HH:mm:ss.SSS". A null or differently formatted
		// value throws out of the service, since nothing here catches it.
		Timestamp fromDateTimestamp = UtilDateTime.toTimestamp(
			(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")).parse(fromDate));

		// These four fields form the key, so all of them must match an existing row.
		GenericValue prodCatalogCategory =
			dispatchContext
			.getDelegator()
			.findByPrimaryKey(
				"ProdCatalogCategory",
				UtilMisc
					.toMap(
							"prodCatalogId",
							prodCatalogId,
							"productCategoryId",
							productCategoryId,
							"prodCatalogCategoryTypeId",
							prodCatalogCategoryTypeId,
							"fromDate",
							fromDateTimestamp));
		
		if(prodCatalogCategory == null){
			return ServiceUtil.returnError("Category not found!");
		}
		 
		// An empty bannerId clears the category's banner instead of storing an empty string.
		if(bannerId!=null&&bannerId.length() == 0){
			bannerId = null;
		}

		prodCatalogCategory.set("bannerId",bannerId);
		prodCatalogCategory.store();
		
		return ServiceUtil.returnSuccess();
	}
	
	
	/**
	 * Inner class used to handle banners.
	 */
	private static class BannerInfo {
		/**
		 * Holds the banner fields from the service input and performs the entity and file
		 * operations for one bannerId.
		 */
		private static final String CATALOG_PROPERTIES = "catalog";
		private final static String DEFAULT_EXTENSION = ".gif";

		private String bannerId = null;
		private String productStoreId = null;
		private String bannerImageUrl = null;
		private String bannerReferencedUrl = null;
		private ByteWrapper imageByteWrapper = null;
		private String imageFilePath = null;

		private GenericDelegator delegator = null;

		private BannerInfo(GenericDelegator delegator, Map parameters) throws GenericEntityException{
			// init runs first so bannerId is validated before it is used to name the image file.
			this.init(delegator, (String) parameters.get("bannerId"));
			this.productStoreId = (String) parameters.get("productStoreId");
			this.bannerReferencedUrl = (String) parameters.get("bannerReferencedUrl");
			this.imageByteWrapper = (ByteWrapper) parameters.get("imageFile");
			
			// Without an image, imageFilePath and bannerImageUrl stay null, and update then keeps
			// the stored URL.
			if (this.imageByteWrapper != null) {
				String originalImagePathFile = (String) parameters.get("originalImageFilePath");
				
				// The extension keeps its dot and comes from the last '.', so "photo.PNG" gives
				// ".PNG". Without a dot ".gif" is used.
				String extension = 
					originalImagePathFile != null && originalImagePathFile.lastIndexOf('.') >= 0 ?
						originalImagePathFile.substring(originalImagePathFile.lastIndexOf('.')) 
						: DEFAULT_EXTENSION;
				
				String locationBanners = UtilProperties.getPropertyValue(CATALOG_PROPERTIES, "location.banners");
				String imageServerPath = UtilProperties.getPropertyValue(CATALOG_PROPERTIES, "image.server.path");
				String imageUrlPrefix = UtilProperties.getPropertyValue(CATALOG_PROPERTIES, "image.url.prefix");
				
				// With location.banners "banners", store "S1" and banner "B7" plus ".png", this
				// gives "banners/S1/B7.png". The same relative path goes under image.server.path
				// on disk and image.url.prefix in the URL.
				String fileLocation = locationBanners + "/" + productStoreId + "/";
				String imageFileName = this.bannerId + extension;
				
				this.imageFilePath = imageServerPath + "/" + fileLocation + imageFileName;
				this.bannerImageUrl = imageUrlPrefix + "/" + fileLocation + imageFileName;
				// the image must stay inside the banners folder
				if (!Paths.get(this.imageFilePath).normalize().startsWith(Paths.get(imageServerPath, locationBanners).normalize())) {
					throw new GenericEntityException("Image file outside " + locationBanners + ": " + fileLocation + imageFileName);
				}
			}
			
		
		}
		
		private BannerInfo(GenericDelegator delegator, String bannerId) throws GenericEntityException{
			this.init(delegator, bannerId);
		}

		private void init (GenericDelegator delegator, String bannerId) throws GenericEntityException {
			if (delegator == null) {
				throw new GenericEntityException("Null GenericDelegator!");
			}
			if(bannerId==null||bannerId.length()<=0){
				throw new GenericEntityException("Empty bannerId!");
			}
			
			this.delegator = delegator;
			this.bannerId = bannerId;
			
		}
		
		/**
		 * Upload the image file(if any) to the ImageServer
		 * 
		 * @throws FileNotFoundException
		 * @throws IOException
		 */
		private void uploadImageFile() throws IOException {
			if (this.imageByteWrapper != null) {

				File imageFile = new File(this.imageFilePath);
				File parentDir = imageFile.getParentFile();
				// The result of mkdirs is not checked. A failure shows up as FileNotFoundException
				// when the stream opens.
				if (parentDir!= null && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				
				FileOutputStream fos = null;

				try {
					byte[] bytesToWrite = imageByteWrapper.getBytes();
					// Null bytes write nothing and no file is opened.
					if (bytesToWrite != null) {
						fos = new FileOutputStream(imageFile);
						fos.write(bytesToWrite, 0, bytesToWrite.length);
					}
				} catch (FileNotFoundException e) {
					Debug.logError(e,"pt.link.ee.catalog.service.BannerService$BannerInfo.uploadImageFile()", module);
					throw e;
				} catch (IOException e) {
					Debug.logError(e,"pt.link.ee.catalog.service.BannerService$BannerInfo.uploadImageFile()", module);
					throw e;
				}
				finally {
					if(fos!=null){
						fos.flush();
						fos.close();
					}
				}
			}
			
			return;
		}
		
		private GenericValue getAsGenericValue() throws GenericEntityException {
			GenericValue banner = delegator.findByPrimaryKey("Banner",
					UtilMisc.toMap("bannerId", bannerId));

			return banner;
		}
		
		private void create() throws IOException, GenericEntityException {
			
			// An image is required on create but optional on update.
			if(this.imageByteWrapper == null){
				throw new GenericCreateException("Null Image!");
			}

			// The file is written before the row is created, so a failed upload creates no row,
			// but a failed create leaves the file on disk.
			this.uploadImageFile();

			GenericValue banner = delegator.create("Banner", UtilMisc.toMap(
					"bannerId", bannerId,
					"productStoreId", productStoreId,
					"bannerReferencedUrl", bannerReferencedUrl,
					"bannerImageUrl", bannerImageUrl));
			
			banner.store();
		}
		
		private void update() throws IOException, GenericEntityException {
			
			GenericValue banner = this.getAsGenericValue();
			
			// Update requires an existing row and never creates one.
			if(banner == null){
				throw new GenericFindException("Banner " + bannerId + " not found!");
			}
			
			this.uploadImageFile();
			
			// This is always overwritten, with null when the parameter is absent.
			banner.set("bannerReferencedUrl", this.bannerReferencedUrl);

			if (this.bannerImageUrl != null) {
				banner.set("bannerImageUrl", this.bannerImageUrl);
			}
			
			banner.store();
		}
		
		private void dissociateProductStore() throws GenericEntityException {
			
			GenericValue banner = this.getAsGenericValue();
			
			// A missing banner is ignored, so deleteBanner still reports success.
			if(banner!=null){
				
				List relatedCategories = banner.getRelated("ProdCatalogCategory");
				
				if(relatedCategories!=null&&!relatedCategories.isEmpty()){
					ListIterator iterator = relatedCategories.listIterator();
					while(iterator.hasNext()){
						GenericValue category = (GenericValue) iterator.next();
						category.set("bannerId",null);
						category.store();
					}
				}
				
				banner.set("productStoreId", null);
				banner.store();
			}
		}
		
	}
}
