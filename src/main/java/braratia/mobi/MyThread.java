package braratia.mobi;

public class MyThread extends Thread {
	GMIDlet midlet;			//midlet used for connection to globalhighscore

	/**
	 * Set true on every finished path, whether it fails or succeeds.
	 */
	boolean over;			//keeps track of if thread has completed task
	
	public MyThread(GMIDlet midlet) { //Constructor
		this.midlet = midlet;

		over = false;
	}

	public void run() {
		getScore();//Attempt to get global highschores
	}

	/**
	 * Method used for getting global highscores
	 * for use in multithreading
	 */
	public void getScore() {
		//Place http connection with game info, player's name and email appended to string
		String url = "http://www.highscores.example/backend/globalhighscore1.asp?game=EnduroChampAndroid" + "&name="
				+ midlet.entername + "&email=" + midlet.email;
		
		
		//open connection
		byte[] response = HttpSession.getByteArray(url);
		
		//if connection is valid
		if (response != null) {
			
			int k, i = 0, j = 0;
			
			//convert byte array response from server to string
			String rest = new String(response);

			
			
			//iterate through response and through highscores
			int count;
			try {
				// The count is everything after the first '{'. With no '{', indexOf gives -1, so
				// the whole response is parsed.
				count = Integer.parseInt(rest.substring(rest.indexOf('{') + 1, rest.length()));
			} catch (NumberFormatException e) {
				count = -1;
			}
			// A missing or negative count gives the same result as a failed connection, touchNo -1
			// with isConnect true.
			if (count < 0) {
				over = true;
				midlet.gameController.touchNo = -1;
				midlet.gameController.isConnect = true;
				return;
			}
			// Bounding by the response length keeps a huge count from allocating a huge array.
			String[] hScore = new String[Math.min(count, rest.length())];
			for (i = 0; rest.indexOf("~~") != -1;) {

				String tempstr = rest.substring(0, rest.indexOf("~~"));
				// Only the first "~~" segment can hold the rank line. It is kept apart from the
				// score list.
				if (i == 0 && tempstr.indexOf("your rank is") != -1) {
					midlet.gameController.rank = tempstr;
				} else if (j < hScore.length) {
					hScore[j++] = rest.substring(0, rest.indexOf("~~"));
				}
				rest = rest.substring(rest.indexOf("~~") + 2);
				if (i < count - 1) {
					i++;
					// Reading stops after count-1 segments, or earlier when the response has fewer;
					// what was read is published below.
					if (i == count - 1) {
						break;
					}
				}
			}
			midlet.gameController.gloScore = new String[j];
			for (k = 0; k < j; k++) {
				midlet.gameController.gloScore[k] = hScore[k];
			}
			midlet.gameController.frameInt = Constants.SHOWGLOBALFRAME;
			over = true;

		} else {
			over = true;
			midlet.gameController.touchNo = -1;
			midlet.gameController.isConnect = true;
		}
	}

}
