/*
 * Runs a MIDP timetable viewer. startApp loads the ResourceIndex, restores saved settings from a
 * record store and builds the class, teacher, room and pupil lists, while a background thread
 * holds the splash form until ready is set. commandAction is the single navigation hub: it matches
 * the source Displayable against the screen fields and moves between the lists, the TableCanvas
 * and the detail forms. Several lists carry a parallel key string, so a selected row maps to an
 * action no matter which rows were appended. Setting changes and the chosen class, teacher, pupil
 * and level selections are written back with saveSettings, and a fresh canvas is built from them.
 */
package sk.sollaza.me.rozvrhy;

import app.ui.TableCanvas;

import app.data.ResourceIndex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ViewingApp
extends MIDlet
implements CommandListener, Runnable
{
	/**
	 * Shared data source for every list, form and the canvas; its count and label methods are used
	 * only after startApp has called store.load().
	 */
	public ResourceIndex store;

	/**
	 * Set as the last step of startApp; run() polls it so the main menu only appears after every
	 * list it links to exists.
	 */
	public boolean ready;

	/**
	 * Zoom steps chosen by horizontalZoomIndex and verticalZoomIndex; the raw value goes to
	 * TableCanvas, and ten times the value goes into the caption.
	 */
	public static int[] zoomPercents = {10, 15, 20, 25, 30, 40};

        public Form introForm;
        
	public Form startForm;

	public TableCanvas timetableCanvas;

	public List classList;
	public List teacherList;
	public List roomList;
	public List classWithPupilsList;
	/**
	 * Maps a row of classWithPupilsList to the class index it shows, because classes without
	 * pupils are skipped; only the first classWithPupilsList.size() slots are filled.
	 */
	public int[] classWithPupilsIndexes;

	/**
	 * Class whose pupils pupilList currently shows; separate from selectedClassIndex, which is the
	 * saved default selection.
	 */
	public int selectedClass;
	public List pupilList;

	public List mainMenu;
	/**
	 * One character per main menu row, in row order, from M, T, U, B, Z, N and A; commandAction
	 * switches on the character at the selected index.
	 */
	public String mainMenuKeys;

	public List settingsList;
	public String settingsKeys;
	/**
	 * Remembers which setting opened settingValueList, so the chosen value is stored in the
	 * matching field.
	 */
	public char settingKey;
	public List settingValueList;

	public List entryList;
	/**
	 * Decides how a detailList selection is applied: the code of '0' for the class/teacher
	 * chooser, 'T', 'U', 'Z', or 1000 plus a level index.
	 */
	public int entryListMode;
	/**
	 * Parallel keys for entryList rows; level rows use the char 1000 + level, so they never
	 * collide with the letter keys.
	 */
	public String entryKeys;
	public List detailList;

	/**
	 * Non-null only while a multi-item choice from the canvas is in use; the back command on
	 * subjectForm uses this to decide where to return.
	 */
	public List subjectResultList;
        public Form subjectForm;
        public Form classesForm;
	public int selectedSubject;

	/**
	 * Maps an icon name to its Image, filled by loadIcon so each PNG is created once.
	 */
	public Hashtable imageCache = new Hashtable();

	/**
	 * Font sizes range from 1 to 3 and are mapped by fontForSize; the zoom indexes point into
	 * zoomPercents; brightness ranges from 0 to 6, matching the seven brightness rows.
	 */
	public int headerFontSize;
	public int cellFontSize;
	public int horizontalZoomIndex;
	public int verticalZoomIndex;
	public int brightness;

	/**
	 * Saved selection, where -1 means none; selectedSubjectIndexes holds one entry per level of
	 * the selected class, with -1 where no sub choice has been made.
	 */
	public int selectedClassIndex;
	public int selectedTeacherIndex;
	public int selectedPupilIndex;
	public int[] selectedSubjectIndexes;

	public ViewingApp()
	{
		// Defaults are set before the store exists; loadSettings overrides them later in startApp.
		setDefaults();
		store = new ResourceIndex();
	}

	/**
	 * Example: index 1 gives 15 * 10, so the caption reads 150%.
	 */
	private static String getZoomCaption(int i)
	{
		return zoomPercents[i] * 10 + "%";
	}

        /**
         * Built anew on each call; its back command returns to the main menu through the introForm
         * branch of commandAction.
         */
        private void showIntroForm()
        {
                introForm = new Form("منار للجداول المدرسية");
                introForm.append(loadIcon("roz"));
                introForm.append("تصميم جميع انواع الجداول\n");
                introForm.append("اعدادي -ثانوي -مهني- معاهد\n");
                introForm.append("حماه : 555100  - 555101");
		setupScreen(introForm, null);
                showScreen(introForm);
        }
        
	/**
	 * Every screen reports to commandAction; the optional caption adds a SCREEN command at
	 * priority 1, and every screen gets a BACK command labelled with text 12.
	 */
	private void setupScreen(Screen pScreen, String pCaption)
	{
		pScreen.setCommandListener(this);
		if (pCaption != null)
		{
			pScreen.addCommand(new Command(pCaption,
				Command.SCREEN, 1));
		}
		pScreen.addCommand(new Command(getText(12),
			Command.BACK, 2));
	}

	/**
	 * Used by loadSettings to reject a stored record; the exception it throws is caught there, and
	 * the defaults are restored.
	 */
	private static void assertTrue(boolean pCondition)
	{
		if (!pCondition) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Also called before and after a failed read in loadSettings, so a partial read never leaves a
	 * mix of stored and default values.
	 */
	private void setDefaults()
	{
		headerFontSize = 2;
		cellFontSize = 1;
		horizontalZoomIndex = 1;
		verticalZoomIndex = 1;
		brightness = 0;

		selectedClassIndex = -1;
		selectedTeacherIndex = -1;
		selectedPupilIndex = -1;
		selectedSubjectIndexes = new int[0];
	}

	/**
	 * The branches are independent ifs checked in turn; each matches pDisplayable by identity
	 * against a screen field, then acts on the command type: SCREEN for the confirm command, BACK
	 * or EXIT otherwise.
	 */
	public final void commandAction(Command pCommand, Displayable pDisplayable)
	{
		int type = pCommand.getCommandType();

		if (pDisplayable == mainMenu)
		{
			int index = mainMenu.getSelectedIndex();
			if (type == Command.SCREEN)
			{
				// The row index goes through mainMenuKeys because the M row and the rows for empty
				// categories are only present conditionally.
				switch (mainMenuKeys.charAt(index))
				{
				case 'A':
                                        showIntroForm();
                                        break;
				case 'N':
					// The settings list is rebuilt on each visit so its captions reflect the
					// current values.
					showSettings();
					showScreen(settingsList);
					break;
				case 'T':
					showScreen(classList);
					break;
				case 'U':
					showScreen(teacherList);
					break;
				case 'B':
					showScreen(roomList);
					break;
				case 'M':
					// Hands the saved selection to the canvas before showing it.
					timetableCanvas.setSelection(
						selectedClassIndex,
						selectedTeacherIndex,
						selectedSubjectIndexes,
						selectedPupilIndex);
					showScreen(timetableCanvas);
					break;
				case 'Z':
					showScreen(classWithPupilsList);
					break;
				}
			}
			if (type == Command.EXIT)
			{
				quitApp();
			}
		}

		if (pDisplayable == timetableCanvas)
		{
			if (type == Command.BACK)
			{
				// Back from the canvas returns to the list it was opened from, checked in this
				// order: pupils when parentIndex and subIndex are both set, then classes, teachers
				// or rooms, restoring that list's selected row; when active is set or nothing
				// applies it goes to the main menu.
				if (timetableCanvas.active)
				{
					showScreen(mainMenu);
				}
				else if (timetableCanvas.parentIndex >= 0)
				{
					if (timetableCanvas.subIndex >= 0)
					{

						showScreen(pupilList);
					}
					else
					{
						classList
							.setSelectedIndex(
								timetableCanvas.parentIndex,
								true);
						showScreen(classList);
					}
				}
				else if (timetableCanvas.categoryIndex >= 0)
				{
					teacherList
						.setSelectedIndex(
							timetableCanvas.categoryIndex,
							true);
					showScreen(teacherList);
				}
				else if (timetableCanvas.listIndex >= 0)
				{
					roomList
						.setSelectedIndex(
							timetableCanvas.listIndex,
							true);
					showScreen(roomList);
				}
				else
				{
					showScreen(mainMenu);
				}
			}

			if (type == Command.SCREEN)
			{
				// Cleared first, so a later back from subjectForm returns to the canvas unless a
				// choice list is built below.
				subjectResultList = null;
                                // collectRowItems fills itemIds and ordinals, which are read right
                                // after. With no items nothing is shown; one item opens its detail
                                // form directly; several items open a choice list whose rows map
                                // by index back into these arrays.
                                timetableCanvas.collectRowItems();
				int[] itemIds =
					timetableCanvas.itemIds;
				int[] itemOrdinals =
					timetableCanvas.ordinals;
				if (itemIds.length == 1)
				{
					showSubjectInfo(itemIds[0], itemOrdinals[0]);
				}
				if (itemIds.length > 1)
				{
					subjectResultList =
						new List(
							getText(13),
							Choice.IMPLICIT);
					for (int i = 0; i < itemIds.length;++i)
					{
						subjectResultList
							.append(
								store.getKeyLabel(
									store.getSubjectId(itemIds[i])),
								loadIcon("predmet"));
					}
					setupScreen(
						subjectResultList,
						getText(14));
					showScreen(subjectResultList);
				}
			}
		}

		if (pDisplayable == classList)
		{
			if (type == Command.SCREEN)
			{
				// The class, teacher and room lists each hand their row index to the canvas
				// through a different setter.
				timetableCanvas.setParent(classList
					.getSelectedIndex());
				Display.getDisplay(this).setCurrent(
					timetableCanvas);
			}

			if (type == Command.BACK)
			{
				showScreen(mainMenu);
			}
		}

		if (pDisplayable == teacherList)
		{
			if (type == Command.SCREEN)
			{
				timetableCanvas
					.setCategory(teacherList.getSelectedIndex());
				Display.getDisplay(this).setCurrent(
					timetableCanvas);
			}

			if (type == Command.BACK)
			{
				showScreen(mainMenu);
			}
		}

		if (pDisplayable == roomList)
		{
			if (type == Command.SCREEN)
			{
				timetableCanvas.setList(roomList.getSelectedIndex());
				Display.getDisplay(this).setCurrent(
					timetableCanvas);
			}

			if (type == Command.BACK)
			{
				showScreen(mainMenu);
			}
		}

		if (pDisplayable == classWithPupilsList)
		{
			if (type == Command.SCREEN)
			{
				// Translates the row through classWithPupilsIndexes, because classWithPupilsList
				// omits classes with no pupils.
				selectedClass =
					classWithPupilsIndexes[classWithPupilsList.getSelectedIndex()];
				// The pupil list is rebuilt per class, with a title that joins text 9 and the
				// class label.
				pupilList =
					new List(
						getText(9)
							+ " - "
							+ store
								.getRecordLabel(selectedClass),
						Choice.IMPLICIT);
				for (int i = 0;
					i < store.getPupilCount(selectedClass);++i)
				{
					pupilList
						.append(
							store.getPupilName(
								selectedClass,
								i),
							loadIcon("ziak"));
				}
				setupScreen(pupilList, getText(11));
				showScreen(pupilList);
			}
			if (type == Command.BACK)
			{
				showScreen(mainMenu);
			}
		}

		if (pDisplayable == pupilList)
		{
			if (type == Command.SCREEN)
			{
				// Opens the canvas for one pupil of selectedClass; back from there returns to this
				// pupilList.
				timetableCanvas
					.setParentAndValue(
						selectedClass,
						pupilList.getSelectedIndex());
				showScreen(timetableCanvas);
			}
			if (type == Command.BACK)
			{
				showScreen(classWithPupilsList);
			}
		}

		if (pDisplayable == settingsList)
		{
			if (type == Command.SCREEN)
			{
				settingKey =
					settingsKeys.charAt(settingsList.getSelectedIndex());
				switch (settingKey)
				{
				case 'M':
					showEntries();
					showScreen(entryList);
					break;

				// Font sizes 1 to 3 appear as rows 0 to 2, so the current size minus one
				// preselects its row; 'h' edits cellFontSize and 'k' edits headerFontSize.
				case 'h':
				case 'k':
				{
					settingValueList =
						new List(getText(15),
							Choice.IMPLICIT);
					settingValueList.append("1", null);
					settingValueList.append("2", null);
					settingValueList.append("3", null);
					settingValueList
						.setSelectedIndex(
							settingKey == 'h' ? cellFontSize - 1
								: headerFontSize - 1,
							true);
					setupScreen(
						settingValueList,
						getText(14));
					showScreen(settingValueList);
				}
					break;

				case 'J':
				{
					settingValueList =
						new List(getText(20),
							Choice.IMPLICIT);
					// Seven rows, +0 to +6, so the row index equals the brightness value.
					for (int i = 0; i < 7; ++i)
					{
						settingValueList
							.append("+" + i,
								loadIcon("jas"));
					}
					settingValueList.setSelectedIndex(
						brightness,
						true);
					setupScreen(
						settingValueList,
						getText(14));
					showScreen(settingValueList);
				}
					break;

				case 'H':
				case 'V':
				{
					settingValueList =
						new List(getText(16),
							Choice.IMPLICIT);
					// Rows follow zoomPercents, so the row index is stored directly as the zoom
					// index.
					for (int i = 0; i < zoomPercents.length;++i)
					{
						settingValueList
							.append(getZoomCaption(i),
								null);
					}
					settingValueList
						.setSelectedIndex(
							settingKey == 'V' ? verticalZoomIndex
								: horizontalZoomIndex,
							true);
					setupScreen(
						settingValueList,
						getText(14));
					showScreen(settingValueList);
				}
					break;
				}
			}
			if (type == Command.BACK)
			{
				showScreen(mainMenu);
			}
		}

		if (pDisplayable == settingValueList)
		{
			if (type == Command.BACK)
			{
				showScreen(settingsList);
			}

			if (type == Command.SCREEN)
			{
				int index = settingValueList.getSelectedIndex();
				// settingKey still holds the key chosen in settingsList; the font cases add 1 to
				// return to the 1 to 3 range.
				switch (settingKey)
				{
				case 'h':
					cellFontSize = index + 1;
					break;
				case 'k':
					headerFontSize = index + 1;
					break;
				case 'J':
					brightness = index;
					break;
				case 'H':
					horizontalZoomIndex = index;
					break;
				case 'V':
					verticalZoomIndex = index;
					break;
				}
				// Persists the change, updates the settings captions and rebuilds the canvas,
				// because fonts, zoom and brightness are only passed to TableCanvas when it is
				// constructed.
				saveSettings();
				refreshSettingValues();
				createTimetableCanvas();
				showScreen(settingsList);
			}
		}

		if (pDisplayable == entryList)
		{
			if (type == Command.BACK)
			{
				// Leaving the selection editor saves the selection; the main menu is rebuilt
				// because its M row depends on whether a class or teacher is now selected.
				saveSettings();
				// rebuild the main menu and keep the same item selected
				char thisKey = mainMenuKeys.charAt(mainMenu.getSelectedIndex());
				showMainMenu();
				int index;
				// Looking up the old key rather than the old index keeps the cursor on the same
				// item even when the M row was added or removed, which shifts every later row.
				if ((index = mainMenuKeys.indexOf(thisKey)) >= 0)
				{
					mainMenu.setSelectedIndex(index, true);
				}
				showScreen(settingsList);
			}

			if (type == Command.SCREEN)
			{
				int index = entryList.getSelectedIndex();
				switch (entryKeys.charAt(index))
				{
				// The chooser row opens a three-way list: pick a class, pick a teacher, or clear
				// both.
				case '0':
					detailList =
						new List(getText(17),
							Choice.IMPLICIT);
					detailList.append(getText(4),
						loadIcon("trieda"));
					detailList.append(getText(6),
						loadIcon("ucitel"));
					detailList.append(getText(18),
						null);
					setupScreen(detailList, getText(14));
					// entryListMode is an int, so the code of the char '0' is stored here and
					// matched by case '0' in the detailList branch.
					entryListMode = '0';
					showScreen(detailList);
					break;

				// Lists the pupils of selectedClassIndex; showEntries only adds the Z row when
				// that class has pupils.
				case 'Z':
					detailList =
						new List(
							getText(17)
								+ " - "
								+ getText(10),
							Choice.IMPLICIT);
					for (int i = 0;
						i < store.getPupilCount(selectedClassIndex);++i)
					{
						detailList.append(
							store.getPupilName(
								selectedClassIndex,
								i),
							loadIcon("ziak"));
					}
					setupScreen(detailList, getText(14));
					entryListMode = 'Z';
					showScreen(detailList);
					break;

				default:
				{
					// keys from 1000 up stand for the class levels
					int subjectLevel = entryKeys.charAt(index) - 1000;
					detailList =
						new List(
							getText(17)
								+ " - "
								+ getText(19),
							Choice.IMPLICIT);
					// Example: key char 1002 yields level 2, and getGroupCount(selectedClassIndex,
					// 2) rows from getGroupName are listed.
					for (int i = 0;i < store
						.getGroupCount(selectedClassIndex, subjectLevel);++i)
					{
						detailList
							.append(
								store.getGroupName(
									selectedClassIndex,
									subjectLevel,
									i),
								loadIcon("ziak"));
					}
					setupScreen(detailList, getText(14));
					// Stored back as 1000 + level so the detailList branch can recover the level
					// and find this row in entryKeys.
					entryListMode = 1000 + subjectLevel;
					showScreen(detailList);
				}
					break;
				}
			}
		}

		if (pDisplayable == detailList)
		{
			if (type == Command.BACK)
			{
				showScreen(entryList);
			}

			if (type == Command.SCREEN)
			{
				int index = detailList.getSelectedIndex();
				switch (entryListMode)
				{
				case '0':
					switch (index)
					{
					case 0:
						// The class and teacher pick lists open only when there is at least one
						// entry; otherwise the selection leaves the chooser shown.
						if (store.getClassCount() > 0)
						{
							detailList =
								new List(getText(17)
									+ " - "
									+ getText(4),
									Choice.IMPLICIT);
							for (int i = 0;i < store
								.getClassCount();++i)
							{
								detailList
									.append(
										store.getRecordLabel(i),
										loadIcon("trieda"));
							}
							setupScreen(detailList, getText(14));
							entryListMode = 'T';
							showScreen(detailList);
						}
						break;
					case 1:
						if (store.getTeacherCount() > 0)
						{
							detailList =
								new List(
									getText(17)
										+ " - "
										+ getText(6),
									Choice.IMPLICIT);
							for (int i = 0;i < store
								.getTeacherCount();++i)
							{
								detailList
									.append(
										store.getTeacherName(i),
										loadIcon("ucitel"));
							}
							setupScreen(detailList, getText(14));
							entryListMode = 'U';
							showScreen(detailList);
						}
						break;
					case 2:
						// Clearing both returns the editor to its single chooser row.
						selectedClassIndex = -1;
						selectedTeacherIndex = -1;
						showEntries();
						showScreen(entryList);
					}
					break;

				case 'T':
					// Choosing a class clears the teacher and pupil and gives each level of the
					// new class a -1 slot, so sub choices from another class are never kept.
					selectedClassIndex = index;
					selectedTeacherIndex = -1;
					selectedPupilIndex = -1;
					selectedSubjectIndexes = new int[store
						.getDivisionCount(selectedClassIndex)];
					for (int i = 0;i < selectedSubjectIndexes.length;++i)
					{
						selectedSubjectIndexes[i] = -1;
					}
					showEntries();
					showScreen(entryList);
					break;

				case 'U':
					// Choosing a teacher clears the class, while the pupil and level choices are
					// left as they are.
					selectedTeacherIndex = index;
					selectedClassIndex = -1;
					showEntries();
					showScreen(entryList);
					break;

				case 'Z':
					// Only the pupil row's text is replaced in place; entryKeys stays valid
					// because the rows do not change.
					selectedPupilIndex = index;
					entryList.set(entryKeys.indexOf('Z'),
					    store.getPupilName(selectedClassIndex, selectedPupilIndex), loadIcon("ziak"));
					showScreen(entryList);
					break;

				default:
				{
					// The mode carries the level as 1000 + level, and entryKeys.indexOf with the
					// same code finds the row to relabel.
					int subjectLevel = entryListMode - 1000;
					selectedSubjectIndexes[subjectLevel] = index;
					entryList.set(entryKeys.indexOf(entryListMode),
							store.getGroupName(selectedClassIndex, subjectLevel,
							selectedSubjectIndexes[subjectLevel]), loadIcon("ziak"));
					showScreen(entryList);
				}
					break;
				}
			}
		}

		if (pDisplayable == subjectResultList)
		{
			if (type == Command.BACK)
			{
				showScreen(timetableCanvas);
			}

			if (type == Command.SCREEN)
			{
				int index =
					subjectResultList.getSelectedIndex();
				// The row index maps straight into the canvas arrays that collectRowItems filled
				// when this list was built.
				showSubjectInfo(timetableCanvas.itemIds[index],
				    timetableCanvas.ordinals[index]);
			}
		}

		if (pDisplayable == subjectForm)
		{
			if (type == Command.BACK)
			{
				if (subjectResultList != null)
				{
					showScreen(subjectResultList);
				}
				else
				{
					showScreen(timetableCanvas);
				}
			}

			if (type == Command.SCREEN)
			{
                                // For each class of the subject whose findClassDivision equals
                                // getPupilDivision, lists the class label and every pupil whose
                                // entry value is non-negative and flagged in that class's mark;
                                // this command only exists when showSubjectInfo found such a
                                // class.
                                classesForm = new Form(getText(9));
                                int[] classIds = store.getLessonClassIds(selectedSubject);
                                for (int p = 0; p < classIds.length; p++)
                                {
                                    int classId = classIds[p];
                                    if (store.findClassDivision(selectedSubject, classId)
					== store.getPupilDivision(classId))
                                    {
                                        classesForm.append(loadIcon("trieda"));
                                        classesForm.append(store.getRecordLabel(classId) + "\n");
                                        int mark = store.findGroupBitmap(selectedSubject, classId);
                                        for (int i = 0; i < store.getPupilCount(classId); ++i)
                                        {
                                            int level;
                                            if ((level = store.getPupilGroup(classId, i)) >= 0)
                                            {
                                                if (store.hasFlag(mark, level))
                                                {
                                                    classesForm.append(store.getPupilName(classId, i) + "\n");
                                                }
                                            }
                                        }
                                    }
                                }
				setupScreen(classesForm, null);
                                showScreen(classesForm);
			}
		}

		if (pDisplayable == classesForm)
                {
                        if (type == Command.BACK) showScreen(subjectForm);
                }
        
		if (pDisplayable == introForm)
                {
                        if (type == Command.BACK) showScreen(mainMenu);
                }
                
	}

	/**
	 * Rows are appended only for categories with data, and M only once a class or teacher is
	 * selected; N and A are always present, so mainMenuKeys is never empty.
	 */
	private void showMainMenu()
	{
		mainMenu =
			new List("منار للجداول المدرسية", Choice.IMPLICIT);
		StringBuffer keys = new StringBuffer();
		if (selectedClassIndex >= 0
			|| selectedTeacherIndex >= 0)
		{
			mainMenu.append(getText(17),
				loadIcon("roz"));
			keys.append('M');
		}
		if (store.getClassCount() > 0)
		{
			mainMenu.append(getText(3),
				loadIcon("trieda"));
			keys.append('T');
		}
		if (store.getTeacherCount() > 0)
		{
			mainMenu.append(getText(5),
				loadIcon("ucitel"));
			keys.append('U');
		}
		if (store.getRoomCount() > 0)
		{
			mainMenu.append(getText(7),
				loadIcon("ucebna"));
			keys.append('B');
		}
		if (store.hasAnyPupils())
		{
			mainMenu.append(getText(9),
				loadIcon("ziak"));
			keys.append('Z');
		}
		mainMenu.append(getText(20),
			loadIcon("nastavenia"));
		keys.append('N');
                mainMenu.append(getText(26),null);
                keys.append('A');
		mainMenuKeys = keys.toString();
		mainMenu.setCommandListener(this);
		mainMenu.addCommand(new Command(getText(14),
			Command.SCREEN, 1));
		mainMenu.addCommand(new Command(getText(21),
			Command.EXIT, 2));
	}

	/**
	 * Setting rows are appended with empty text and filled by refreshSettingValues, so the order
	 * of appends here must match settingsKeys.
	 */
	private void showSettings()
	{
		settingsList =
			new List(getText(20),
				Choice.IMPLICIT);
		StringBuffer keys = new StringBuffer();
		settingsList.append(getText(17),
			loadIcon("roz"));
		keys.append('M');
		settingsList.append("", loadIcon("font"));
		keys.append('k');
		settingsList.append("", loadIcon("font"));
		keys.append('h');
		settingsList.append("", loadIcon("zoomv"));
		keys.append('V');
		settingsList.append("", loadIcon("zoomh"));
		keys.append('H');
		settingsList.append("", loadIcon("jas"));
		keys.append('J');
		settingsKeys = keys.toString();
		setupScreen(settingsList, getText(14));
		refreshSettingValues();
	}

	/**
	 * Each row appended here gets its key in entryKeys at the same position. With neither class
	 * nor teacher selected there is one '0' chooser row. A class adds its label, a Z row if it has
	 * pupils, and one row per level wider than 1, skipping the level equal to getPupilDivision. A
	 * teacher adds its name.
	 */
	private void showEntries()
	{
		entryList =
			new List(getText(17),
				Choice.IMPLICIT);
		StringBuffer keys = new StringBuffer();
		// Prefix that marks a row still waiting for a choice.
		String iconText = "? ";
		if (selectedClassIndex < 0
			&& selectedTeacherIndex < 0)
		{
			keys.append('0');
			entryList.append(iconText + getText(4)
				+ "/" + getText(6),
				loadIcon("roz"));
		}
		if (selectedClassIndex >= 0)
		{
			entryList.append(store
				.getRecordLabel(selectedClassIndex),
				loadIcon("trieda"));
			keys.append('0');
			if (store.getPupilCount(selectedClassIndex) > 0)
			{
				String pupilName =
					iconText + getText(10);
				if (selectedPupilIndex >= 0)
				{
					pupilName =
						store
							.getPupilName(
								selectedClassIndex,
								selectedPupilIndex);
				}
				entryList.append(pupilName,
					loadIcon("ziak"));
				keys.append('Z');
			}
			for (int i = 0;i < store
					.getDivisionCount(selectedClassIndex);++i)
			{
				int width;
				if ((width =
					store
						.getGroupCount(
							selectedClassIndex,
							i)) > 1
					&& i != store
						.getPupilDivision(selectedClassIndex))
				{
					String subName;
					int subIndex;
					if ((subIndex = selectedSubjectIndexes[i]) >= 0)
					{
						subName =
							store
								.getGroupName(
									selectedClassIndex,
									i,
									subIndex);
					}
					else
					{
						// An unchosen level shows its first two sub names, plus " / ..." when
						// there are more; the width is above 1 here, so indexes 0 and 1 exist.
						subName =
							iconText
								+ store
									.getGroupName(
										selectedClassIndex,
										i,
										0)
								+ " / "
								+ store
									.getGroupName(
										selectedClassIndex,
										i,
										1);
						if (width > 2)
						{
							subName += " / ...";
						}
					}
					entryList.append(subName,
						loadIcon("ziak"));
					keys.append((char) (1000 + i));
				}
			}
		}
		if (selectedTeacherIndex >= 0)
		{
			entryList.append(store
				.getTeacherName(selectedTeacherIndex),
				loadIcon("ucitel"));
			keys.append('0');
		}
		entryKeys = keys.toString();
		setupScreen(entryList, getText(22));
	}

	/**
	 * Fonts, zoom steps and palette are fixed at construction, so every setting change calls this
	 * again. Example: horizontalZoomIndex 1 passes 15; setPalette receives whether the display
	 * lacks color, its color count and the brightness.
	 */
	private void createTimetableCanvas()
	{
		timetableCanvas =
			new TableCanvas(
				store,
				fontForSize(headerFontSize),
				fontForSize(cellFontSize),
				zoomPercents[horizontalZoomIndex],
				zoomPercents[verticalZoomIndex]);
		Display display = Display.getDisplay(this);
		timetableCanvas
			.setPalette(!display.isColor(), display
				.numColors(), brightness);
		timetableCanvas.setCommandListener(this);
		timetableCanvas.addCommand(new Command(getText(13),
			Command.SCREEN, 1));
		timetableCanvas.addCommand(new Command(getText(12),
			Command.BACK, 2));
	}

	public final void destroyApp(boolean unconditional)
	{
	}

	/**
	 * Builds the detail form for one canvas item: the key label found through getSubjectId, its
	 * teachers, each entry class with its flagged group names in brackets, and every non-negative
	 * room id for pSubEntryIndex. A class whose findClassDivision equals its pupil division sets
	 * freePupil, which adds the pupil command handled in commandAction.
	 */
	private void showSubjectInfo(int pSubIndex, int pSubEntryIndex)
	{
		selectedSubject = pSubIndex;
		subjectForm = new Form(getText(13));
		boolean freePupil = false;
		int subId = store.getSubjectId(pSubIndex);
		subjectForm.append(loadIcon("predmet"));
		subjectForm.append(store.getKeyLabel(subId) + "\n");
		int[] teacherIds = store.getLessonTeacherIds(pSubIndex);
		for (int p = 0; p < teacherIds.length; ++p)
		{
			subjectForm.append(loadIcon("ucitel"));
			subjectForm.append(store
				.getTeacherName(teacherIds[p])
				+ "\n");
		}
		int[] classIds = store.getLessonClassIds(pSubIndex);
		for (int j = 0; j < classIds.length;++j)
		{
			subjectForm.append(loadIcon("trieda"));
			int classId = classIds[j];
			String line = store.getRecordLabel(classId);
			int value =
				store.findClassDivision(pSubIndex, classId);
			int depth = store.getPupilDivision(classId);
			if (value == depth)
			{
				freePupil = true;
			}
			// Group names are listed only for a positive division other than the pupils' one; for
			// example, with flags set for groups 0 and 2, the line reads label (name0, name2).
			if (value > 0
				&& value != depth)
			{
				int mark =
					store.findGroupBitmap(pSubIndex, classId);
				boolean atFirst = true;
				for (int i = 0; i < store.getGroupCount(classId, value); ++i)
				{
					if (store.hasFlag(mark, i))
					{
						if (atFirst)
						{
							line += " (";
							atFirst = false;
						}
						else
						{
							line += ", ";
						}
						line +=
							store.getGroupName(
								classId, value,
								i);
					}
				}
				line += ")";
			}
			subjectForm.append(line + "\n");
		}
		int[] roomIds =
			store
				.getCardRooms(pSubIndex, pSubEntryIndex);
		for (int r = 0;r < roomIds.length;++r)
		{
			if (roomIds[r] >= 0)
			{
				subjectForm.append(loadIcon("ucebna"));
				subjectForm.append(store
					.getRoomName(roomIds[r])
					+ "\n");
			}
		}
		setupScreen(subjectForm, null);
		if (freePupil)
		{
			subjectForm.addCommand(new Command(
				getText(9), Command.SCREEN, 1));
		}
		showScreen(subjectForm);
	}

	private void quitApp()
	{
		notifyDestroyed();
	}

	/**
	 * Walks settingsKeys so each row is matched by its key rather than a fixed index; 'M' falls to
	 * default and keeps its text. The existing image is passed back because List.set replaces both
	 * the text and the image.
	 */
	private void refreshSettingValues()
	{
		for (int i = 0;i < settingsKeys.length();++i)
		{
			String setting;
			switch (settingsKeys.charAt(i))
			{
			case 'k':
				setting =
					getText(23) + ": "
						+ headerFontSize;
				break;
			case 'h':
				setting =
					getText(24) + ": "
						+ cellFontSize;
				break;
			case 'H':
				setting = getZoomCaption(horizontalZoomIndex);
				break;
			case 'V':
				setting = getZoomCaption(verticalZoomIndex);
				break;
			case 'J':
				setting = "+" + brightness;
				break;
			default:
				continue;
			}
			settingsList.set(i, setting, settingsList.getImage(i));
		}
	}

	/**
	 * Size 1 maps to small, 2 to medium and any other value to large.
	 */
	private static Font fontForSize(int pSize)
	{
		return Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN,
			(pSize == 1 ? Font.SIZE_SMALL
				: pSize == 2 ? Font.SIZE_MEDIUM
					: Font.SIZE_LARGE));
	}

	/**
	 * Failed loads are not cached, so this returns null and the next call for the same name tries
	 * again.
	 */
	private Image loadIcon(String pName)
	{
		Image image = null;
		try
		{
			if ((image = (Image) imageCache.get(pName)) != null)
			{
				return image;
			}
			image =
				Image.createImage("/icons/"
					+ pName + ".png");
			imageCache.put(pName, image);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return image;
	}

    /**
     * Reads the single record written by saveSettings in the same field order, including vertical
     * zoom before horizontal. Each value is range-checked against the loaded store, so
     * store.load() must come first; any failed check or read error throws, and the catch restores
     * the defaults.
     */
    private void loadSettings()
    {
        setDefaults();
        RecordStore stg = null;
		try
		{
            stg = RecordStore.openRecordStore("roz", true);
            RecordEnumeration re = stg.enumerateRecords(null, null, true);
			if (re.hasNextElement())
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(re.nextRecord());
				DataInputStream dats = new DataInputStream(bais);
				// record signature
				assertTrue(dats.readByte() == (byte) 0xBE);
				assertTrue(dats.readByte() == (byte) 0xCE);
				assertTrue((headerFontSize = dats.readByte()) >= 1 && headerFontSize <= 3);
				assertTrue((cellFontSize = dats.readByte()) >= 1 && cellFontSize <= 3);
                assertTrue((verticalZoomIndex = dats.readByte()) >= 0 && verticalZoomIndex < zoomPercents.length);
				assertTrue((horizontalZoomIndex = dats.readByte()) >= 0 && horizontalZoomIndex < zoomPercents.length);
				assertTrue((brightness = dats.readByte()) >= 0 && brightness < 7);
                // Negative indexes pass and mean no selection; only the upper bound is checked
                // here.
                assertTrue((selectedClassIndex = dats.readShort()) < store.getClassCount());
                assertTrue((selectedTeacherIndex = dats.readShort()) < store.getTeacherCount());
                selectedPupilIndex = dats.readShort();
                selectedSubjectIndexes = new int[dats.readShort()];
				for (int i = 0; i < selectedSubjectIndexes.length; ++i)
				{
                    selectedSubjectIndexes[i] = dats.readShort();
                }
				// The pupil and level checks need a valid class, so they run only when one is
				// selected.
				if (selectedClassIndex >= 0)
				{
					assertTrue(selectedPupilIndex < store.getPupilCount(selectedClassIndex));
					assertTrue(selectedSubjectIndexes.length == store.getDivisionCount(selectedClassIndex));
					for (int i = 0; i < selectedSubjectIndexes.length; ++i)
					{
						assertTrue(selectedSubjectIndexes[i] < store.getGroupCount(selectedClassIndex, i));
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
            setDefaults();
		}
		finally
		{
			try
			{
				if (stg != null)
				{
					stg.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	public final void pauseApp()
	{
	}

	/**
	 * Runs on the thread started by startApp. The splash form stays for at least two seconds, then
	 * the thread polls every 100 ms until startApp sets ready, and finally shows the main menu.
	 */
	public final void run()
	{
		try
		{
			Thread.sleep(2000);
		}
		catch (InterruptedException ex)
		{
		}
		while (!ready)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException ex)
			{
			}
		}
		showScreen(mainMenu);
	}

	/**
	 * All UI captions come from the store by index, so loadStringOffsets must run before the first
	 * call.
	 */
	private String getText(int pIndex)
	{
		return store.decodeString(pIndex);
	}

	/**
	 * Deletes every existing record and adds one, so the store holds at most one settings record,
	 * which loadSettings reads as the first element. Layout: two signature bytes, five setting
	 * bytes, shorts for the class, teacher and pupil, a short count, then that many level shorts;
	 * -1 values survive as shorts.
	 */
	private void saveSettings()
	{
		try
		{
			RecordStore stg = RecordStore
				.openRecordStore("roz", true);
			RecordEnumeration re = stg.enumerateRecords(null, null,
				false);
			while (re.hasNextElement())
			{
				stg.deleteRecord(re.nextRecordId());
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dats = new DataOutputStream(baos);
			dats.writeByte(0xBE);
			dats.writeByte(0xCE);
			dats.writeByte(headerFontSize);
			dats.writeByte(cellFontSize);
			dats.writeByte(verticalZoomIndex);
			dats.writeByte(horizontalZoomIndex);
			dats.writeByte(brightness);
            dats.writeShort(selectedClassIndex);
            dats.writeShort(selectedTeacherIndex);
            dats.writeShort(selectedPupilIndex);
            dats.writeShort(selectedSubjectIndexes.length);
			for (int i = 0; i < selectedSubjectIndexes.length; ++i)
			{
				dats.writeShort(selectedSubjectIndexes[i]);
			}
			byte[] data = baos.toByteArray();
			stg.addRecord(data, 0, data.length);
            stg.closeRecordStore();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    private void showScreen(Displayable pScreen)
    {
        Display.getDisplay(this).setCurrent(pScreen);
    }
    
    /**
     * Order matters: string offsets come before any getText; the splash and the waiting thread
     * start before the slower store.load; settings load after the store because they are validated
     * against it; the canvas is built after the settings it uses. ready is set only once the main
     * menu exists. A resume after pauseApp finds ready set and keeps the current screen.
     */
    public final void startApp()
    throws MIDletStateChangeException
    {
        if (ready)
        {
            return;
        }
        store.loadStringOffsets();
        startForm = new Form("منار للجداول المدرسية");
        startForm.append(loadIcon("roz"));
        startForm.append("استعداد تام لانجاز الجداول للمدارس"
+ "  حماة هـ 555100");
        showScreen(startForm);
        (new Thread(this)).start();
        store.load();
        loadSettings();
        createTimetableCanvas();
        classList = new List(getText(3), Choice.IMPLICIT);
        for (int i = 0; i < store.getClassCount();++i)
        {
            classList.append(store.getRecordLabel(i), loadIcon("trieda"));
        }
        setupScreen(classList, getText(11));
        teacherList =
            new List(getText(5), Choice.IMPLICIT);
        for (int i = 0; i < store.getTeacherCount();++i)
        {
            teacherList.append(store.getTeacherName(i), loadIcon("ucitel"));
        }
        setupScreen(teacherList, getText(11));
        roomList =
            new List(getText(7), Choice.IMPLICIT);
        for (int i = 0; i < store.getRoomCount();++i)
        {
            roomList.append(store.getRoomName(i), loadIcon("ucebna"));
        }
        setupScreen(roomList, getText(11));
        classWithPupilsList =
            new List(getText(9), Choice.IMPLICIT);
        // Sized for every class and filled in sequence, using the list's current size as the next
        // free slot.
        classWithPupilsIndexes = new int[store.getClassCount()];
        for (int i = 0; i < store.getClassCount(); i++)
        {
            if (store.getPupilCount(i) > 0)
            {
                classWithPupilsIndexes[classWithPupilsList.size()] = i;
                classWithPupilsList.append(store.getRecordLabel(i), loadIcon("trieda"));
            }
        }
        setupScreen(classWithPupilsList, getText(14));
        showMainMenu();
        ready = true;
    }

}
