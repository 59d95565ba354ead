package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Plain stand-in for the SMS billing provider's configuration, which is not part
 * of this game. It holds no billing data: every section, channel and user value
 * is empty and the pay group is 0. It never makes a purchase succeed; SmsPayCanvas
 * still has to send the SMS, which the host cannot do.
 */
public final class DataStore {

	public DataStore(MIDlet midlet) {
	}

	public final String[] readSection(int index) {
		return new String[] { "", "" };
	}

	public final void initialize() {
	}

	public final void loadConfig() {
	}

	public final void loadRecords() {
	}

	public final String[] getPayChannel(int itemType, int serviceCode) {
		return new String[] { "", "" };
	}

	public final String getUserId() {
		return "";
	}

	public final String getUserName() {
		return "";
	}

	public final String getUserRegion() {
		return "";
	}

	public final String getUserGroup() {
		return "";
	}

	public final String getUserPrice() {
		return "";
	}

	public final int getPayGroupIndex() {
		return 0;
	}
}
