/*
 * Owns one serial-port connection to a card swiper and turns incoming bytes into text lines for a
 * registered listener. The port and both streams are static, so every instance and every static
 * method share one open port. getInstance rebuilds the connection and falls back to the previous
 * object if construction throws. init reads the port name and baud rate from system preferences,
 * opens the port and subscribes this object to its events. serialEvent then reads up to a line
 * feed and passes the text to the listener. Callers should register a listener before data
 * arrives, and call destroyInstance or closeConnection to release the port.
 */
package talvilin.util;

import gnu.io.CommDriver;
import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.prefs.Preferences;

import talvilin.bluetooth.ListenerInterface;
import talvilin.jcharge.USA_ePay_Charge;

public class IOStreamConnection implements SerialPortEventListener{
	
	/**
	 * Most recently built connection; getInstance returns it and destroyInstance tears it down.
	 */
	private static IOStreamConnection connectionObj = null;
	/**
	 * The previous connectionObj, kept so getInstance can hand it back when building a new one
	 * fails.
	 */
	private static IOStreamConnection connectionObjOld = null;

	private static  OutputStream oStream = null;
	private static InputStream iStream = null;
	private Preferences prefs = null;
	private String serialPort = null;
	private CommPortIdentifier writePort = null;
	private int baudRate = 0;

	private static SerialPort writeSerialPort = null;
	
	/**
	 * Passed as the timeout argument of CommPortIdentifier.open, in milliseconds, so opening waits
	 * up to 2000 ms for another owner to release the port.
	 */
	private int openTimeout = 2000;	
	
	private ListenerInterface listener = null;
	/**
	 * Reallocated on every DATA_AVAILABLE event; holds one line of at most 1024 bytes.
	 */
	private byte[] buffer;
    int data;
    
    /**
	 * This method to create a connection with the swiper
	 * @throws IOException
	 */

	private IOStreamConnection() throws IOException{
		// A port already in use becomes an IOException with a user-facing message. Any other
		// failure is only logged, so the object is still built and the static streams keep
		// whatever values they had.
		try{
			init();
			}catch(PortInUseException e){
				System.out.println("Port in use "+ e.getStackTrace());
				throw new IOException("The connection to the swiper was lost.\n" +
				  "Please try reconfiguring the device from\n" +
				  "the settings menu or re-start the application.");
			}catch(Exception ex){
			System.out.println("Exception in opening port: "+ex.getMessage());
		}
	}


	protected void init() throws Exception{
		String osname = System.getProperty("os.name", "").toLowerCase();
		// On Windows the comm driver class is loaded by name and initialized before ports are
		// looked up; on other systems the stored port's lock file in /var/lock is removed first.
		if(osname.startsWith("windows")){
			System.setSecurityManager(null);
			String driverName = "com.sun.comm.Win32Driver";
			try {
				CommDriver commDriver = (CommDriver) Class.forName(driverName).newInstance();
				commDriver.initialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try{
				System.out.println("Before Deleting Var/lock files");
				deleteVarLockFiles();
			}catch(Exception e){}
		}
		System.out.println("After Deleting Var/lock files");
		prefs = Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE);
		serialPort = prefs.get("serialPort", "COM1");
		
		System.out.println("SerialPort used in Applcation"+serialPort);
		
		try{
			// A stored value that is not a number falls back to 9600, the same as the default.
			baudRate = Integer.parseInt(prefs.get("serialBAUDRate", "9600"));
			System.out.println("BaudRate"+baudRate);
		}catch(Exception ex){
			baudRate = 9600;
		}
		// An unknown port name throws here; the constructor catches that and only logs it.
		writePort = CommPortIdentifier.getPortIdentifier(serialPort);

		System.out.println("writePort"+writePort);

		// If another owner holds the port, nothing is opened, so the static port and streams are
		// left as they were; when that owner is this program, its events move to this instance.
		if(!writePort.isCurrentlyOwned()){
			writeSerialPort = (SerialPort) writePort.open("ePayCharge", openTimeout);
			System.out.println("Port used in app"+openTimeout);
			
			System.out.println("writeSerialPort"+writeSerialPort);
			
			// Sets 8 data bits, 1 stop bit and no parity at the stored baud rate.
			writeSerialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE );

			writeSerialPort.addEventListener(this);
			writeSerialPort.notifyOnDataAvailable(true);
			writeSerialPort.notifyOnCTS(true);
			// Limits each blocking read on the port to 1000 ms.
			writeSerialPort.enableReceiveTimeout(1000);

			oStream = writeSerialPort.getOutputStream();
			System.out.println("OSSTream *****"+oStream);

			iStream = writeSerialPort.getInputStream();		
			System.out.println("ISSsteam *******"+iStream);
		}else if("ePayCharge".equals(writePort.getCurrentOwner())){
			writeSerialPort.removeEventListener();
			writeSerialPort.addEventListener(this);
			writeSerialPort.notifyOnDataAvailable(true);
		}
	}
	
	public static IOStreamConnection getInstance() throws IOException{
		try{
			// Saved before rebuilding so the old connection can be returned if the constructor
			// throws. newInstance assigns connectionObj only after construction succeeds, so on
			// failure connectionObj still equals the old one.
			connectionObjOld = connectionObj;
			connectionObj = newInstance();
		}catch(Exception e){
			System.out.println("Port in Use, Use old connectionObj :"+e.getMessage());
			return connectionObjOld;
		}
		return connectionObj;
	}

	public static IOStreamConnection newInstance() throws IOException{
		connectionObj = new IOStreamConnection();
		return connectionObj;
	}

	public static void destroyInstance() throws Exception{
		System.out.println("Started Destroy Instance *******");
		// The port's lock file is removed before the port is closed; afterwards connectionObj is null until
		// the next getInstance or newInstance.
		connectionObj.deleteVarLockFiles();
		System.out.println("Going to CloseConnection() ********");
		connectionObj.closeConnection();
		connectionObj = null;
		System.gc();
		
	}
	public static void clear() throws Exception{
		System.gc();
		
	}

	public void registerListener(ListenerInterface listener) {
		this.listener = listener;
	}

	public boolean isRegistered(){
		if(listener != null){
			return true;
		}
		return false;
	}
        
	/**
     * Returns the <code>OutputStream</code> object so that it can be
     * used to send the commands to the swiper
     * @return Returns the <code>OutputStream</code> object
     */
    public OutputStream getOutputStream() throws IOException{
        // Falls back to the open port only when the static stream is null. Every Throwable,
        // including one from a missing port, is swallowed, so the result may still be null.
        if(oStream == null){
            try{
                try{
                    oStream = writeSerialPort.getOutputStream();
                }catch(IOException ex){
                    throw new IOException(ex.getMessage());
                }
            }catch(Throwable e){
            }
            return oStream;
        }else{
            return oStream;
        }
    }
    
     /**
     * Returns the <code>InputStream</code> object so that it can be
     * used to get some text that is send by the swiper
     * @return Returns the <code>InputStream</code> object
     */
    public InputStream getInputStream() throws IOException{
        // Same fallback as getOutputStream, so this can also return null.
        if(iStream == null){
            try{
                try{
                    iStream = writeSerialPort.getInputStream();
                }catch(IOException ex){
                    throw new IOException(ex.getMessage());
                }
            }catch(Throwable e){
            }
            
            return iStream;
        }else{
		 return iStream;
        }
    }
    
    
    public void closeConnection(){
        System.out.println("closeConnection() ************ "+ writeSerialPort);
        if(writeSerialPort != null){
        	
        	System.out.println("Inside First if CloseConnection()  ********");
        	
            // Each close sits in its own try, so a failing stream still lets the port be closed;
            // all three statics end up null either way.
            try{
               if(iStream != null){
                   iStream.close();
               }
               iStream = null;
            }catch(Exception ex){
                iStream = null;
            }
            try{
                if(oStream != null){
                    oStream.close();
                }
               oStream = null;
            }catch(Exception ex){
                oStream = null;
            }
            try{
				writeSerialPort.close();
				writeSerialPort=null;
             }catch(Exception ex){
			 System.out.println(ex.getMessage());
			 writeSerialPort = null;
             }

			System.out.println("COmpleted CloseConnection()************");		 
            	
        }
    }
                

    public void deleteVarLockFiles()
    {
        File dir = new File("/var/lock");
      
        if (dir.exists()) {
            String[] children = dir.list();
            if (children == null) {
                // Either dir does not exist or is not a directory
            }
            else {
                // Only the lock file of the stored serial port is deleted.
                String lock = "LCK.." + new File(Preferences.systemRoot().node(USA_ePay_Charge.JCHARGESTORE).get("serialPort", "COM1")).getName();
                for (int i=0; i<children.length; i++) {
                    // Get filename of file or directory
                    String filename = children[i];
                    if (!filename.equals(lock))
                        continue;
                            System.out.println(filename);
                    File deleteFile = new File("/var/lock/"+filename);
                    
                    if(deleteFile.exists())
                    {
                        deleteFile.delete();
                        System.out.println("Deleted " +filename);
                    }
                    else
                    {
                        System.out.println("Unable to delete the var lock file" +deleteFile);
                        
                    }
                }
            }
            
        }
        else
        {
            System.out.println("Var lock directory not found");
            
        }
    }
    

         /**
     * The method is represented to listen for events which are occured while reading the input from
     * the card swiper
     * 
     * 
     */
    public void serialEvent(SerialPortEvent evt) {
        switch (evt.getEventType()) {
            
            case SerialPortEvent.DATA_AVAILABLE:
            
                int len = 0;
                try{
                buffer = new byte[1024];
                // Reads byte by byte until a line feed (10) or until read returns a negative
                // value; the line feed itself is dropped.
                while ( ( data = iStream.read() ) > -1 ) {
					if(data != 10){
						// More than 1024 bytes without a line feed overflows the buffer; the
						// exception is caught below and that line is never delivered.
						buffer[len++] = (byte) data;
					}else{
                		break;
					}

                }
                // With no listener registered this throws NullPointerException, which the catch
                // only logs.
                listener.dataRead(new String(buffer, 0, len));		
                }catch(Exception ex){
                	System.out.println("Error reading: "+ex.toString());
				}
			
            break;
        // Output-empty notifications are only logged; all other event types are ignored.
        case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
            System.out.println("data sent...!");
            break;
        default:
            return;
        }
    }


	
}
