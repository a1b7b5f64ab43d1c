/*
 * Converts between form objects and gateway messages. marshall pads each outgoing element that has
 * a value into a fixed-width token. The two unMarshall overloads read either an XML response
 * string or servlet request parameters, then pass the raw result through ResponseWrapper.wrap.
 * They run SignedDataBean.validate before returning the wrapped bean. Failures come out as
 * PaymentProcessorException or InternalException.
 */
package pt.link.unicre3ds.messages;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

import pt.link.unicre3ds.InternalException;
import pt.link.unicre3ds.PaymentProcessorException;
import pt.link.unicre3ds.ServiceException;
import pt.link.unicre3ds.beans.I3DSForm;
import pt.link.unicre3ds.beans.I3DSResponseForm;
import pt.link.unicre3ds.beans.SignedDataBean;
import pt.link.unicre3ds.beans.callback.CallBackBean;
import pt.link.unicre3ds.beans.response.AbstractResponse;
import pt.link.unicre3ds.messages.httpRequest.HttpParametersUnMarshaller;
import pt.link.utils.format.FormElementMetaData;
import pt.link.utils.format.FormElementUtils;
import pt.link.utils.format.FormattingException;
import pt.link.utils.format.PaddingException;
import pt.link.utils.xml.CastorUnmarshaller;
import pt.link.utils.xml.IXMLUnmarshaller;
import pt.link.utils.xml.XMLMarshallException;

/**
 * adapts data from a given request to data in unicre3Ds payment processor format 
 */
public class UnicreAdapter {

    static Log log = LogFactory.getLog(UnicreAdapter.class);

	public Object unMarshall(Class type,String response) throws PaymentProcessorException {
		IXMLUnmarshaller unMarshaller;
		try {
			unMarshaller = CastorUnmarshaller.getInstance();
			InputSource inputSource = new InputSource(new StringReader(response));
			// type must be an AbstractResponse subclass with a public no-argument constructor;
			// this throwaway instance only supplies the raw class for Castor.
			AbstractResponse abstractResponse = (AbstractResponse)type.newInstance();
			Object unmarshalled = unMarshaller.unmarshall(abstractResponse.getRawClass(),inputSource);
			AbstractResponse responseForm = (AbstractResponse)ResponseWrapper.wrap(unmarshalled,type);
			SignedDataBean signedDataBean = new SignedDataBean(responseForm);
			// The bean is returned only if validation completes without throwing.
			signedDataBean.validate();
			return responseForm;
		}catch (XMLMarshallException me) {
			throw new PaymentProcessorException(me);
		} catch (ServiceException e) {
			throw new PaymentProcessorException(e);
		} catch (Exception e) {
			String errorMsg =  "Exception (" + e.getClass().getName() + ") occured while umarshalling response";
			log.error(errorMsg,e);
			throw new PaymentProcessorException(errorMsg);
		}
	}

	/**
	 * type steers only the parameter unmarshalling, which runs outside the try, so its exceptions
	 * propagate as thrown; wrapping always targets CallBackBean.
	 */
	public Object unMarshall(Class type,HttpServletRequest request) throws PaymentProcessorException, InternalException{
		HttpParametersUnMarshaller unMarshaller = new HttpParametersUnMarshaller();
		Object unmarshalled = unMarshaller.unMarshall(type, request);
		try {
			I3DSResponseForm responseForm = (I3DSResponseForm)ResponseWrapper.wrap(unmarshalled,CallBackBean.class);
			SignedDataBean signedDataBean = new SignedDataBean(responseForm);
			signedDataBean.validate();
			return responseForm;	
		} catch (ServiceException e) {
			throw new PaymentProcessorException(e);
		} catch (FormattingException e) {
			throw new PaymentProcessorException(e);
		}
	}
	
	/**
	 * Pads every element of the form that has a value into its fixed-width token.
	 */
	public LinkedList marshall(I3DSForm form) throws InternalException {
	    LinkedList tokensList = new LinkedList();
	    Iterator it = form.getElements().iterator();
	    while (it.hasNext()) {
	        FormElement element = (FormElement)it.next();
            try {
                FormElementUtils metaDataUtils = FormElementUtils.getInstance("/unicre-elements-description.xml");
                FormElementMetaData formElementMetaData = metaDataUtils.getElement(element.name);
                // Elements with a null value produce no token, so the list can be shorter than the
                // form's element list; token order follows the form's iterator.
                if (element.value!=null) {
                    String padded = formElementMetaData.pad(element.value);
                    tokensList.add(padded);
                }
            } catch (PaddingException e) {
                throw new InternalException(e);
            } catch (FormattingException e) {
                throw new InternalException(e);
            }
        }
		return tokensList;
	}
}
