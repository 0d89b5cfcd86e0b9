/*
 * Keeps a five-entry top-score table and two level locks in a single record of a record store. The
 * constructor reads record 1 into gameState and parses it. SaveGameData merges gameScore into the
 * table and writes the whole state back as one delimiter-separated string. If nothing is stored or
 * a step fails, the default names and zero scores stay in place.
 */
package braratia.mobi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.obvorio.framework.android.game.core.store.RecordStore;
import org.obvorio.framework.android.game.core.store.RecordStoreException;

/**
 * Loads and saves the top scores and the level locks
 * in the EnduroChamp record store.
 */


public class GameDate {
	GMIDlet midlet;
	
	RecordStore recordStore = null;
	/**
	 * Default names used until a saved state is parsed; scores default to 0.
	 */
	String[] GName = {"A", "B", "C", "D", "E"};
	int[] GScore = new int[5];
	int lock1 = 0;
	int lock2 = 0;
	String gameState;
	int gameScore;
	
	GameDate(GMIDlet midlet){ // Constructor
		this.midlet = midlet;
		
		getGameData();
		restartGame();
		
		
	}
	/**
	 * Reads the saved state string from the first record of the
	 * EnduroChamp record store, if there is one.
	 */
	public void getGameData(){		
		// Any failure here leaves gameState null, which restartGame treats as nothing saved.
		try {
		
			recordStore = RecordStore.openRecordStore("EnduroChamp", true);
			if(recordStore != null){
				if (recordStore.getNumRecords() != 0){
					// Only record 1 is used; it holds the whole state as one UTF string.
					byte[] data = recordStore.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					
					gameState = dis.readUTF();
					
					dis.close();
					bais.close();
				}
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
			
		}
		
	}
	/**
	 * Parses the saved state string into the names, scores and level locks
	 */
	public void restartGame(){
		if(gameState != null){
			if(!gameState.equals("")){
				try {
					// Each field runs from one delimiter's first occurrence to the next, in the
					// order @ / * ~ ^ ( ) ! # % ? -, as in "A@50/B*40~C^30(D)20!E#10%1?0-". A name
					// that holds any of these characters shifts the cut points. If parsing throws,
					// the fields already read keep their new values.
					GName[0] = gameState.substring(0, gameState.indexOf('@'));
					GScore[0] = Integer.parseInt(gameState.substring(gameState.indexOf('@')+1, gameState.indexOf('/')));
					GName[1] = gameState.substring(gameState.indexOf('/')+1, gameState.indexOf('*'));
					GScore[1] = Integer.parseInt(gameState.substring(gameState.indexOf('*')+1, gameState.indexOf('~')));
					GName[2] = gameState.substring(gameState.indexOf('~')+1, gameState.indexOf('^'));
					GScore[2] = Integer.parseInt(gameState.substring(gameState.indexOf('^')+1, gameState.indexOf('(')));
					GName[3] = gameState.substring(gameState.indexOf('(')+1, gameState.indexOf(')'));
					GScore[3] = Integer.parseInt(gameState.substring(gameState.indexOf(')')+1, gameState.indexOf('!')));
					GName[4] = gameState.substring(gameState.indexOf('!')+1, gameState.indexOf('#'));
					GScore[4] = Integer.parseInt(gameState.substring(gameState.indexOf('#')+1, gameState.indexOf('%')));

					lock1 = Integer.parseInt(gameState.substring(gameState.indexOf('%')+1, gameState.indexOf('?')));
					lock2 = Integer.parseInt(gameState.substring(gameState.indexOf('?')+1, gameState.indexOf('-')));
				} catch (Exception e) {

				}
			}
			
		}
	}
	/**
	 * Puts gameScore into the sorted top scores and writes the
	 * names, scores and level locks to the record store
	 */
	public void SaveGameData(){	
		// Carries gameScore down the table: wherever it beats an entry, they swap and the
		// displaced score moves on. For example, [50,40,30,20,10] with 35 gives [50,40,35,30,20]
		// and leaves gameScore at 10. Only scores move; names stay in their slots.
		for ( int i = 0; i < 5; i++) {
			if(GScore[i] < gameScore){
				int temp = GScore[i];
				
				GScore[i] = gameScore;
				gameScore = temp;
			}
		}
		try {
			recordStore = RecordStore.openRecordStore("EnduroChamp", true);
			try {
				
				String tempInfo = GName[0] + '@' + GScore[0] + '/' 
								+ GName[1] + '*' + GScore[1] + '~' 
								+ GName[2] + '^' + GScore[2] + '(' 
								+ GName[3] + ')' + GScore[3] + '!' 
								+ GName[4] + '#' + GScore[4] + '%'
								+ lock1 + '?' + lock2 + '-';
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream das = new DataOutputStream(baos);
				das.writeUTF(tempInfo);
				byte[] data = baos.toByteArray();
				if(recordStore != null){
					if(recordStore.getNumRecords() != 0){
						// Overwrites record 1 once it exists, so the store keeps a single record.
						recordStore.setRecord(1, data, 0, data.length);
					}
					else{
						recordStore.addRecord(data, 0, data.length);
					}					
				}
				
				das.close();
				baos.close();
				recordStore.closeRecordStore();
			} catch (IOException e1) {
				// Stream errors are turned into RecordStoreException, so the outer catch drops
				// both kinds of failure.
				throw new RecordStoreException();
			}				

		} catch (RecordStoreException e) {
			
		}
	}
	
}
