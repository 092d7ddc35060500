package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays sound resources through MMAPI. In eager mode there is one prefetched player per track; in
 * lazy mode a single player is rebuilt whenever the track changes.
 */
public final class SoundPlayer
{

	/** Whether sound actually plays or not. */
	public static boolean soundOn = true;

	/** Sound file names. */
	private String[] resourceNames = null;

	/**
	 * Track table. For each sound, the following information is kept: <ul> <li>
	 * [0] - index of the resource name to be loaded;</li> <li>[1] - index of
	 * the MIME type (both for loading and playing);</li> <li> [2] -
	 * disabled/not disabled state. </ul>
	 */
	private int[][] trackTable = null;

	/** Loop flags. */
	private boolean[] loopFlags = null;

	/** Audio MIME types. */
	private static final String[] mimeTypes =
	{ "audio/midi", "audio/amr",  "audio/mmf","audio/x-wav"};

	/** Array of players, one for each sound. */
	public Player[] players = null;

	/**
	 * The player used in lazy mode; there adjustVolume acts on this field.
	 */
	public Player player = null;

	/** Whether players are created by demand (only one player at any given time). */
	private boolean lazy = false;

	/** Current track. */
	public int currentTrack = -1;

	/** Loop count for the current sound. */
	public int loopCount = -1;

	/**
	 * Shared by all instances and applied when each player is loaded. adjustVolume keeps it
	 * between 20 and 100 in steps of 20.
	 */
	public static int volume = 100;

	/**
	 * Creates a new SoundPlayer. Unless players are created by demand, the
	 * audio files are created and prefetched right away.
	 * 
	 * 
	 * @param resourceNames
	 *            array with Strings containing sound file path names
	 * @param trackTable
	 *            track information: [0] -> name index, [1] -> MIME type index
	 * @param loopFlags
	 *            loop flags
	 * @param isLazy
	 *            whether players are created by demand
	 */

	public SoundPlayer(String[] resourceNames, int[][] trackTable,
			boolean[] loopFlags, boolean isLazy)
	{
		this.resourceNames = resourceNames;
		this.trackTable = trackTable;
		this.loopFlags = loopFlags;
		lazy = isLazy;

		if (!lazy)
		{
			preloadAll();
		}
	}

	/** Creates and prefetches all tracks. */
	private void preloadAll()
	{
		try
		{
			players = new Player[trackTable.length];

			for (int i = 0; i < trackTable.length; i++)
			{
				loadTrack(i);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads a track.
	 * 
	 * @param trackIndex
	 *            number of the track in the track table
	 */
	private void loadTrack(int trackIndex)
	{
		InputStream in = null;
		try
		{
			// check if the track is disabled
			if (trackTable[trackIndex][2] == 1)
			{
				// yes; do nothing;
				return;
			}

			// get a stream for the sound file
			// A missing resource leaves the player null, which play() checks before using it.
			if ((in = getClass().getResourceAsStream(
					resourceNames[trackTable[trackIndex][0]])) == null)
			{
				// file doesn't exist, do nothing
				return;
			}

			if (!lazy)
			{
				// create player for the track
				players[trackIndex] = Manager.createPlayer(in,mimeTypes[trackTable[trackIndex][1]]);
				// Realizing and prefetching up front keeps start() latency low. Any failure here,
				// including a missing VolumeControl, is caught below.
				players[trackIndex].realize();
				players[trackIndex].prefetch();
				VolumeControl volumecontrol = (VolumeControl)players[trackIndex].getControl("VolumeControl");  

				volumecontrol.setLevel(volume);
			}

			else
			{
				player = Manager.createPlayer(in,
						mimeTypes[trackTable[trackIndex][1]]);
				player.realize();
				player.prefetch();
				VolumeControl volumecontrol = (VolumeControl)player.getControl("VolumeControl");  

				volumecontrol.setLevel(volume);

			}
			in.close();

			System.gc();
		} catch (Exception e)
		{
			e.printStackTrace();
			// A player that failed to load leaves the stream open; close it here.
			try
			{
				if (in != null)
				{
					in.close();
				}
			} catch (Exception closeFailure)
			{
			}
		}
	}

	/**
	 * Starting from 100, repeated decreases give 80, 60, 40 and then stop at 20.
	 */
	public final void adjustVolume(byte t)
	{
		if (t == 0)
		{
			if (volume > 20)
				volume -= 20;
		} else
		{
			if (volume < 100)
				volume += 20;
		}

		// Eager mode sets every loaded player; lazy mode sets its one player, if any, and the next
		// one loaded takes the volume anyway.
		for (int i = 0; i < (lazy ? 1 : players.length); i++)
		{
			Player p = lazy ? player : players[i];
			if (p != null)
			{
				VolumeControl volumecontrol = (VolumeControl)p.getControl("VolumeControl");  

				volumecontrol.setLevel(volume);
			}
		}
	}

	/**
	 * Plays the specified audio.
	 * 
	 * @param index
	 *            index of the audio file
	 * @param loopCount
	 *            number of times that the audio file will repeat (-1 for
	 *            repeating indefinitely)
	 */
	public final void play(int index, int loopCount)
	{
		// While hidden, nothing plays; the track and loop count are only remembered so resumeLoop
		// can restart them later.
		if (MainCanvas.hidden)
		{
			this.currentTrack = index;
			this.loopCount = loopCount;
			return;
		}
		try
		{
			if (!soundOn)
			{
				// sound is disabled; do nothing
				return;
			}

			if (index == -1)
			{
				// no sound is selected; do nothing
				return;
			}
			if (trackTable[index][2] == 1)
			{
				// selected sound is disabled; do nothing
				return;
			}
			if (!lazy)
			{
				if (players[index] == null)
				{
					// couldn't create the player; do nothing
					return;
				}

				// stop previous sound, if it exists
				if ((index != currentTrack) && (currentTrack != -1))
				{
					// Keeps a single track sounding at a time in eager mode.
					stopTrack(currentTrack);
				}

				// prefetch the audio (to minimize start buffering time)
				if (players[index].getState() != Player.STARTED)
				{
					players[index].prefetch();

					// rewind, if the current time is not 0
					if (players[index].getMediaTime() != 0)
					{
						players[index].setMediaTime(0);
					}
					players[index].setLoopCount(loopCount);

					// start playing
					players[index].start();
				}
			} else
			{
				// create player for the track
				if (player == null)
				{
					// create the player
					loadTrack(index);
				} else if ((index != currentTrack) && (currentTrack != -1))
				{
					// replace the player with one for the new track
					reloadTrack(index);
				}

				// prefetch the audio (to minimize start buffering time)
				if (player.getState() != Player.STARTED)
				{
					player.prefetch();

					// rewind, if the current time is not 0
					if (player.getMediaTime() != 0)
					{
						player.setMediaTime(0);
					}
					player.setLoopCount(loopCount);

					// start playing
					player.start();
				}
			}

			// remember which one is playing
			currentTrack = index;
			// Stored even when the player was already running, and so its loop count was left
			// unchanged.
			this.loopCount = loopCount;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Stops audio playback. */
	public final void stopCurrent()
	{
		stopTrack(currentTrack);
	}

	/**
	 * Stops the playback of a track.
	 * 
	 * @param track
	 *            number of the track to be stopped
	 */
	private void stopTrack(int track)
	{
		try
		{
			if (track == -1)
			{
				// no sound is selected; do nothing
				return;
			}

			if (trackTable[track][2] == 1)
			{
				// selected sound is disabled; do nothing
				return;
			}

			if (lazy)
			{
				if (player == null)
				{
					// no player exists, do nothing
					return;
				}

				if (player.getState() == Player.STARTED)
				{
					// stop player and rewind it
					player.stop();
					// Rewinding on stop makes the next play start from the beginning.
					player.setMediaTime(0);
				}
			} else
			{
				if (players == null)
				{
					// no player exists, do nothing
					return;
				}

				if (players[track] == null)
				{
					// no player exists for this track, do nothing
					return;
				}

				if (players[track].getState() == Player.STARTED)
				{
					// stop player and rewind it
					players[track].stop();
					players[track].setMediaTime(0);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reloads a track.
	 * 
	 * @param track
	 *            track to be reloaded
	 */
	private void reloadTrack(int track)
	{
		try
		{
			// release the player
			releaseTrack(track);

			// reload it
			loadTrack(track);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stops the playback of a track and releases resources used by it.
	 * 
	 * @param track
	 *            track to be released
	 */
	private void releaseTrack(int track)
	{
		try
		{
			// stop the track
			stopTrack(track);

			// release the track's player
			if (!lazy)
			{
				if (players[track] == null)
				{
					// no player exists, do nothing
					return;
				}
				// Deallocate precedes close. The slot is then nulled so that play and stop treat
				// the track as absent.
				players[track].deallocate();
				players[track].close();
				players[track] = null;
			} else
			{
				if (player == null)
				{
					// no player exists, do nothing
					return;
				}
				player.deallocate();
				player.close();
				player = null;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Clears all audio tracks from memory. */
	private void releaseAllTracks()
	{
		if (lazy)
		{
			return;
		}

		// release all tracks
		for (int trackIndex = 0; trackIndex < trackTable.length; trackIndex++)
		{
			releaseTrack(trackIndex);
		}
	}

	/** Releases all resources being used by this object. */
	public final void release()
	{
		// release all tracks
		if (lazy)
		{
			// Index 0 serves only to reach the shared player; only stopTrack's disabled check
			// reads it.
			releaseTrack(0);
		} else
		{
			releaseAllTracks();
		}

		System.gc();
	}

	/** Resumes audio loop. */
	public final void resumeLoop()
	{
		try
		{
			// Blocks the calling thread for one second before the restart.
			Thread.sleep(1000);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (currentTrack == -1)
		{
			// nothing was playing yet
			return;
		}

		// Only tracks flagged as loopable restart, using the last loop count passed to play.
		if (loopFlags[currentTrack])
		{
			// loop the loopable music
			play(currentTrack, loopCount);
		}
	}
}
