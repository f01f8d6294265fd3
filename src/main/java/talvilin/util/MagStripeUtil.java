/*
 * Splits raw swiper text into card fields. resetMagData clears the previous number, name and
 * expiry, stores the text and calls processMagStripeData. That method strips the configured front
 * padding and parses the first track segment. It parses the second segment only if some field is
 * still missing. The getters return "" for fields that were not found, except getMagData, which
 * returns the raw text.
 */
package talvilin.util;

import talvilin.jcharge.ePayChargeConfig;

/**
 * A MagStripeUtil object handles swipe management...
 *
 */

public class MagStripeUtil {
	private String cardNumber;
	private String cardHolderName;
	private String expMonth;
	private String expYear;
	private String magData;
    private String serviceCode;
    private String pvki;
    private String pvv;
    private String cvc;
    /**
     * Cut point between tracks, read from configuration once per object; the +1 used after each
     * indexOf skips one character, so the divider is expected to be one character long.
     */
    private final String TRACK_DIVIDER = ePayChargeConfig.swiperTrackDivider;

    public MagStripeUtil(String stripeData){
        resetMagData(stripeData);
	}
    
    public MagStripeUtil(){
	}
	
	public String getCardHolderName(){
		if (cardHolderName == null){
			return "";
		}
		else{
			return cardHolderName;
		}
	}

	public String getCardNumber(){
		if (cardNumber == null){
			return "";
		}
		else{
			return cardNumber;
		}
	}

	public String getExpDate(){
		// Fields are stored as parsed from the stripe, year first; getExpDate returns month then
		// year, so a parsed "2512" gives "1225".
		if (expYear == null || expMonth == null){
			return "";
		}
		else{
			return expMonth + expYear;
		}
	}

	public String getExpYear(){
		if (expYear == null){
			return "";
		}
		else{
			return expYear;
		}
	}

	public String getExpMonth(){
		if (expMonth == null){
			return "";
		}
		else{
			return expMonth;
		}
	}

	public String getMagData(){
		return magData;
	}

    public boolean resetMagData(String stripeData){
		// serviceCode, pvki, pvv and cvc are not cleared, so they can keep values from an earlier
		// swipe when the new data lacks them.
		cardHolderName = null;
		cardNumber = null;
		expMonth = null;
		expYear = null;


        magData = stripeData;
        return processMagStripeData();
    }
    
    protected boolean processMagStripeData() {
        String tempMagData = magData;

        // A null stripe, or one shorter than the padding, throws on the substring below; the catch
        // prints it and returns false.
        try {
        	//Remove leading padding
        	tempMagData = tempMagData.substring(ePayChargeConfig.swiperFrontPadding);
        	
        	//Begin Track 1 Processing
        	//split off Track 1 at the first divider
    		if (tempMagData.indexOf(TRACK_DIVIDER) <= 0){
    			// A divider at index 0, or no divider at all, means no track 1, and parsing stops
    			// with false.
    			return false;
    		}
    		String track1 = tempMagData.substring(0, tempMagData.indexOf(TRACK_DIVIDER));
    		tempMagData = tempMagData.substring(tempMagData.indexOf(TRACK_DIVIDER) + 1);    		 		
    		
    		if (track1.indexOf("^") > 0){
    			// Character 0 of track 1 is skipped; the number runs to the first '^' and the name
    			// to the second, with '/' turned into spaces.
    			cardNumber = track1.substring(1, track1.indexOf("^")).trim();
    			track1 = track1.substring(track1.indexOf("^") + 1);

    			if (track1.indexOf("^") > 0){
    				cardHolderName = track1.substring(0, track1.indexOf("^")).trim();
    				if(cardHolderName.indexOf("/")>0){
    					cardHolderName = cardHolderName.replace('/', ' ');
    				}
    				track1 = track1.substring(track1.indexOf("^") + 1);
    			}    			
    			
    			//Exp Date
    			if (track1.length() > 7){
    				// Needs at least 8 characters left, taking 4 for the year-month expiry and 3
    				// for serviceCode. The next block then takes 1 for pvki, 4 for pvv and 3 for
    				// cvc when more than 8 remain.
    				String expDate = track1.substring(0, 4);
    				expYear = expDate.substring(0, 2);
    				expMonth = expDate.substring(2, 4);
    				
    				track1 = track1.substring(4);
    				
    				serviceCode = track1.substring(0, 3);        				
    				track1 = track1.substring(3);
    			}
    			
    			//offset
    			if (track1.length() > 8){
    				pvki = track1.substring(0, 1);
    				track1 = track1.substring(1);

    				pvv = track1.substring(0, 4);
    				track1 = track1.substring(4);
    				
    				cvc = track1.substring(0, 3);
    				track1 = track1.substring(3);
    			}
    			
    		}
    		//End Track 1 Processing
       		
    		if(cardNumber != null && cardNumber.length() > 0 &&
    				   cardHolderName != null && cardHolderName.length() > 0 &&
    				   expMonth != null && expMonth.length() > 0 && 
    				   expYear != null && expYear.length() > 0){
    				    // Track 2 is consulted only when track 1 left one of the four fields
    				    // empty.
    				    return true;
    		}

    		//Begin Track 2 processing
        	//chop off junk after the Track 2 divider. [Track 2]
    		if (tempMagData.indexOf(TRACK_DIVIDER) > 0){
    			String track2 = tempMagData.substring(0, tempMagData.indexOf(TRACK_DIVIDER));
    			tempMagData = tempMagData.substring(tempMagData.indexOf(TRACK_DIVIDER) + 1);
        		
    			if (track2.indexOf("=") > 0){
    				// In track 2 the number starts at index 2 and ends before '='; the expiry and
    				// code layout after it matches track 1.
    				cardNumber = track2.substring(2, track2.indexOf("=")).trim();
    				track2 = track2.substring(track2.indexOf("=") + 1);
    			}

    			//Exp Date
    			if (track2.length() > 7){
    				String expDate = track2.substring(0, 4);
    				expYear = expDate.substring(0, 2);
    				expMonth = expDate.substring(2, 4);
    				
    				track2 = track2.substring(4);
    				
    				serviceCode = track2.substring(0, 3);        				
    				track2 = track2.substring(3);
    			}
    			
    			//offset
    			if (track2.length() > 8){
    				pvki = track2.substring(0, 1);
    				track2 = track2.substring(1);

    				pvv = track2.substring(0, 4);
    				track2 = track2.substring(4);
    				
    				cvc = track2.substring(0, 3);
    				track2 = track2.substring(3);
    			}
    		    }
    		
    		//End Track 2 Processing
    		if(cardNumber != null && cardNumber.length() > 0 &&
 				   cardHolderName != null && cardHolderName.length() > 0 &&
				   expMonth != null && expMonth.length() > 0 && 
				   expYear != null && expYear.length() > 0){
				    // Track 2 carries no name, so this succeeds only if track 1 already supplied
				    // the cardholder name.
				    return true;
            }
    		return false;
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		return false;
    	}
	}

}
