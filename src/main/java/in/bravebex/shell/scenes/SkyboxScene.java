/*
 * Shows a spiral menu of skyboxes from resourcesManager, puts the highlighted item's title in a
 * textbox, and applies a clicked skybox through sceneManager. onCreate builds a background image,
 * the textbox and the menu. It registers this scene as the menu's adapter, select listener and
 * click listener. The menu then calls getCount, getControl and insertControl to fill itself, and
 * calls onControlSelected and onControlClick on user input. update gates the menu each frame, and
 * onResume and onPause set the scene manager's skybox to the stored id or to -1.
 */
package in.bravebex.shell.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import in.bravebex.common.components.SkyboxItem;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.ImageProvider;
import in.bravebex.common.controls.MenuAdapter;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlSelect;
import in.bravebex.common.controls.SpiralMenuControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.shell.R;

import java.util.ArrayList;

public class SkyboxScene extends ActionsScene implements MenuAdapter, OnControlClick, OnControlSelect {
	private SpiralMenuControl spiralMenu = null;
	private ArrayList<SkyboxItem> items = new ArrayList<SkyboxItem>();
	private TextboxControl textbox = null;

	public SkyboxScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);

	}

	@Override
	public void onCreate() {
		super.onCreate();

		panelAngle = (float) (Math.PI / 4);

		ImageControl background = new ImageControl();
		Bitmap backgroundBitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.o_hordes_14);
		background.setBitmap(backgroundBitmap);
		// backgroundBitmap must not be used past this point, since it is recycled right after
		// being handed to the control.
		backgroundBitmap.recycle();
		background.setSize(30, 0.08f);
		background.setPivot(0.5f, 0.5f);
		background.setPosition(0 , -8, 0);
		background.setZOrder(20);
		addControl(background);

		textbox = new TextboxControl();
		textbox.setSize(30, 1.5f);
		textbox.setFontSize(11);
		textbox.setPivot(0.5f, 0.5f);
		textbox.setPosition(0, -10, 1);
		textbox.setTextColor(Color.WHITE);
		textbox.setBackgroundColor(0);
		textbox.setCentered();
		textbox.setText(resourcesManager.getString(R.string.t_select_empty_skybox));
		addControl(textbox);

		// This replaces the empty list created at the field, and getCount and insertControl read
		// it, so its order defines menu positions.
		items = resourcesManager.getSkyboxes();

		spiralMenu = new SpiralMenuControl.Builder(resourcesManager).build(R.drawable.nest);

		spiralMenu.setZ(0);
		spiralMenu.setY(-6);
		spiralMenu.setAdapter(this);
		spiralMenu.setSelectListener(this);
		spiralMenu.setOnClickListener(this);
		addControl(spiralMenu);
	}

	@Override
	public boolean handleBack() {
		// Back is always consumed, because the method returns true in every case. Only when the
		// base class did not handle it and the menu is both active and visible is the menu clicked
		// and sound 1 played.
		if (!super.handleBack()
				&& spiralMenu.isActive() && spiralMenu.isVisible()) {
			spiralMenu.performClick();
			soundManager.play(1);
		}
		return true;
	}

	@Override
	public Control getControl() {
		ImageControl control = new ImageControl();
		return control;
	}

	@Override
	public void insertControl(Control control, int position) {
		final ImageControl imageControl = (ImageControl)control;
		// position indexes items directly, so it must lie in the range 0 to getCount() - 1.
		final SkyboxItem item = items.get(position);
		imageControl.setIndex(position);
		// The bitmap is decoded lazily by the provider. If decoding the item's resource throws or
		// returns null, o_hordes_05 is decoded instead, so a bad entry still shows an image.
		imageControl.setImageProvider(new ImageProvider() {
			@Override
			public Bitmap loadBitmap() {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), item.getResourceId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.o_hordes_05);
				}
				return bitmap;
			}
		});
	}

	@Override
	public void update(long dt) {
		super.update(dt);
		// This is recomputed every frame, so the menu takes input only while the panel is not
		// expanded and no dialogue is open.
		spiralMenu.setActive(!expanded && dialogue == null);
	}

	@Override
	public void onResume() {
		super.onResume();
		sceneManager.setSkybox(resourcesManager.getSkyboxId());
	}

	@Override
	public void onPause() {
		// It is set before super.onPause, leaving -1 as the skybox while paused; onResume restores
		// the stored id.
		sceneManager.setSkybox(-1);
		super.onPause();
	}

	@Override
	protected int[] startDialogue() {
		return new int[] { R.drawable.d_environments };
	}

	@Override
	protected int[] showNextDialogue() {
		return new int[] { R.drawable.d_utilities_next };
	}

	@Override
	protected int[] createButtonIndices() {
		return new int[] { 5 };
	}

	@Override
	public void onItemClicked(int index) {
		super.onItemClicked(index);
		close();
	}

	@Override
	public boolean isOverlayVisible() {
		return true;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public void onControlSelected(Control control) {
		String url = null;
		// The control's getTimestamp value is taken as the item position. An out-of-range position
		// or an empty title leaves the textbox blank.
		int position = (int)control.getTimestamp();
		if (position >= 0 && position < items.size()) {
			url = items.get(position).getTitle();
		}
		textbox.setText(TextUtils.isEmpty(url) ? "" : url);
	}

	@Override
	public void onControlClick(Control control) {
		// The choice is stored first so that getSkyboxId returns the new skybox, which is then
		// applied at once.
		int position = (int)control.getTimestamp();
		resourcesManager.setSkyboxIndex(position);
		sceneManager.setSkybox(resourcesManager.getSkyboxId());
	}
}
