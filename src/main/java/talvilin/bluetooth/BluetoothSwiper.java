/*
 * Drives a swipe reader reached through the shared IOStreamConnection. startListening registers
 * this object as the connection's ListenerInterface, sends a start code, then blocks the calling
 * thread, checking a flag once a second for up to ten seconds. dataRead parses incoming data with
 * MagSwipe, sets that flag and passes a successful parse to the SwiperListenerInterface. On
 * timeout or bad data a cancel code is sent and swiperError is raised. stopListening ends an
 * active wait and destroys the connection singleton.
 */
package talvilin.bluetooth;

import java.io.OutputStream;

import talvilin.util.IOStreamConnection;
import talvilin.util.MagSwipe;

public final class BluetoothSwiper implements ListenerInterface
{

	private OutputStream oStream = null;
	private SwiperListenerInterface swiperAction;
	private MagSwipe msu = null;
	/**
	 * Static, so every instance shares it; volatile so the waiting loop sees writes made by
	 * dataRead or stopListening on another thread.
	 */
	private static volatile boolean dataRead = false;
	/**
	 * Used by stopListening to decide whether a wait is active and the cancel code must be sent.
	 */
	private boolean isBlinking = false;
	private String magData = null;

	public BluetoothSwiper(SwiperListenerInterface action)
	{
		this.swiperAction = action;
		msu = new MagSwipe();

	}

	public void startListening()
	{

		try
		{
			System.out.println("BluetoothSwtiper: startLIstening dataRead=**************" + dataRead);

			// Cleared first so a flag left true by an earlier swipe or stop does not end this wait
			// at once.
			dataRead = false;

			IOStreamConnection conStream = IOStreamConnection.getInstance();
			oStream = conStream.getOutputStream();
			// The throw lands in the catch below, which reports this message through swiperError.
			if (oStream == null)
			{
				throw new Exception("The connection to the swiper was lost.\nPlease reconfigure the device from the settings menu.");
			}

			// Registers only once, so repeated calls do not add this listener again.
			if (conStream.isRegistered() == false)
			{
				conStream.registerListener(this);
			}

			sendCodesToSwiper("\033MC");
			isBlinking = true;

			int k = 0;

			// Wait up to ten seconds for a swipe
			for (int i = 1; i < 11; i++)
			{
				k = i;
				Thread.sleep(1000);
				if (dataRead)
				{
					break;
				}
			}
			System.out.println("outside if k=" + k);
			if (k == 10)
			{
				isBlinking = false;
			}

			// Reached both on timeout and when every parse failed, since dataRead clears the flag
			// again after a bad parse.
			if (dataRead == false)
			{
				System.out.println("Wrong swipe/timedout  Data Read ***********" + dataRead);
				sendCodesToSwiper("\004");
				swiperAction.swiperError("Unsuccessful swipe. Please swipe again");

			}

			isBlinking = false;

		}
		catch (Exception ex)
		{
			System.out.println("Error while Wrong Swie...*****" + ex.getMessage());
			swiperAction.swiperError(ex.getMessage());
		}
	}

	public void stopListening()
	{
		if (isBlinking)
		{
			// Makes the waiting loop exit at its next check and skip the error report.
			dataRead = true;
			sendCodesToSwiper("\004");
		}

		try
		{
			IOStreamConnection.destroyInstance();
		}
		catch (Exception e)
		{
		}

	}

	private void sendCodesToSwiper(String data)
	{
		try
		{
			// Write errors are only printed, never reported to the listener.
			oStream.write(data.getBytes());
		}
		catch (Exception ex)
		{
			System.out.println("Error writing: " + ex.toString());
		}
	}

	@Override
	public void dataRead(String data)
	{
		// Set before parsing; a failed parse clears it so the wait continues until timeout.
		dataRead = true;
		if (msu.parse(data))
		{
			magData = msu.getRawData();

			swiperAction.swiperRead(msu);
		}
		else
		{
			dataRead = false;
			System.out.println("Wrong swipe/Timed out Error 12345******************");
		}

	}

	public String getMagData()
	{
		return magData;
	}

}
