package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameEngine {

public static GameHost canvas;
public static GameEngine instance = null;
public static Actions currentScene;
public static GameProgress settings;
public static Assets storage;
public static MapLoader saveData;
public static int offsetX;
public static int offsetY;
public static int[] loadedIds;
public static int mapId;
public static int currentBank;
public static int lastState;
public static int dialogId;
public static XorShiftRandom random;
public static GlyphFont textRenderer;
public static TextTable strings;

private Bitmap[][] loadedSprites = null;

private boolean paused;

public static boolean needsRedraw;
public static boolean initialized;
public static boolean drawGrid;
public static boolean dialogShown;
public static boolean dialogDismissed;

private Listener dialog;

public GameEngine(GameHost canvas) {
GameEngine.canvas = canvas;
random = new XorShiftRandom(System.currentTimeMillis());
settings = new GameProgress();
saveData = new MapLoader();
storage = new Assets();
textRenderer = new GlyphFont();
instance = this;
this.paused = false;
initialized = true;
needsRedraw = true;
drawGrid = false;
lastState = -1;
dialogDismissed = false;
dialogShown = false;
this.setBank(0);

}

public void update() {

if (!paused) {
if (currentScene == null) {
currentScene = new Actions();
return;
}
currentScene.update();
}
}

public void setBank(int bank) {
if (this.loadedSprites == null
|| this.loadedSprites[bank] == null) {
this.loadBank(bank);
}
if (currentBank != loadedIds[bank]) {
currentBank = loadedIds[bank];
textRenderer.setGlyphs(this.loadedSprites[bank]);
}
}

public void loadBank(int bank) {
int[] ids = { 0x4c01, 0x4c00 };
if (loadedIds == null) {
loadedIds = new int[ids.length];
}
if (this.loadedSprites == null) {
this.loadedSprites = new Bitmap[ids.length][];
}
if (loadedIds[bank] != ids[bank]) {
this.loadedSprites[bank] = null;
loadedIds[bank] = ids[bank];
this.loadedSprites[bank] = Dimensions.loadImages(loadedIds[bank]);
Dimensions.flush();
}
}

public static int nextRandom() {

return random.nextInt() & 0x7FFFFFFF;
}

public void pause() {
this.paused = true;
if (currentScene != null) {
currentScene.pause();
}
}

public void setMap(int id) {
mapId = id;
strings = Dimensions.loadText(id);
Dimensions.flush();
}

public void resume() {
this.paused = false;
if (currentScene != null) {
currentScene.resume();
}
}

public void handleBack() {

if (currentScene.state != 9) {
hideDialog();
} else {
Actions.stage.onShow();
}
}

public void render(Graphics graphics) {

if (needsRedraw || drawGrid) {
graphics.setColor(0);
graphics.setClip(0, 0, canvas.getWidth(), canvas
.getHeight());
graphics.fillRect(0, 0, canvas.getWidth(), canvas
.getHeight());

if (drawGrid) {
Bitmap[] tiles = Dimensions
.loadImages(0xc05);
for (int col = 0; col <= canvas.getWidth()
/ tiles[0].width; col++) {
for (int row = 0; row <= canvas.getHeight()
/ tiles[0].height; row++) {
tiles[0].paint(graphics,
tiles[0].width * col,
tiles[0].height * row,
0);
}
}
drawGrid = false;
} else {
Bitmap[] tiles = Dimensions
.loadImages(0x404);
tiles[0].paint(graphics,
canvas.getWidth() / 2,
canvas.getHeight() / 2, 0);
if (strings != null) {
String label = strings.get(41);
setBank(1);
textRenderer.drawString(graphics,
label, (canvas.getWidth() - textRenderer
.stringWidth(label)) / 2,
(canvas.getHeight() + tiles[0].getHeight(0)) / 2
+ textRenderer.getHeight(), Graphics.TOP | Graphics.LEFT);
}
}
offsetX = (canvas.getWidth() - 360)
/ 2;
offsetY = (canvas.getHeight() - 640)
/ 2;
canvas.setOrigin(offsetX, offsetY);
needsRedraw = false;

}

graphics.translate(offsetX, offsetY);
if (currentScene != null) {
currentScene.paint(graphics);
}
graphics.translate(-offsetX, -offsetY);
}

public void showDialog(int id) {
if (dialog == null) {
dialog = new AudioPlayer(canvas, 13);
} else {
dialog.release(4);
}
switch (id) {
case 0:
dialog.load(4, 0x5c00, -1,
0);
break;
case 1:
dialog.load(4, 0x5c01, -1,
0);
break;
case 2:
dialog.load(4, 0x5c02, -1,
0);
break;
case 3:
dialog.load(4, 0x6000, -1,
0);
break;
case 4:
dialog.load(4, 0x6001, -1,
0);
break;
case 5:
dialog.load(4, 0x6002, -1,
0);
break;
case 6:
dialog.load(4, 0x6400, -1,
0);
break;
default:
dialog.load(4, 0x6000, -1,
0);
break;
}
Dimensions.flush();
dialogShown = true;
dialogDismissed = false;
GameEngine.dialogId = id;
}

public void hideDialog() {
if (dialogShown) {
dialog.select(2, 4);
}
}

public void clearDialog() {
if (dialogShown && dialogDismissed) {
for (int i = 0; i < dialog.channelCount(); i++) {
if (i == 2) {
continue;
}
dialog.stopPlayback(i);
}
dialogDismissed = false;
}
}

public void dismissDialog() {
if (dialogShown) {
dialog.stopPlayback(-1);
}
}

public void closeDialog() {
if (dialog != null) {
this.dismissDialog();
dialogShown = false;
dialogId = -1;
}
}

public void disposeDialog() {
if (dialog != null) {
dialog.shutdown();
dialog = null;
dialogId = -1;
dialogShown = false;
}
}

public void showDialogIfChanged(int id) {
if (dialogShown && id != dialogId) {
this.clearDialog();
this.showDialog(id);
}
}

public static void destroy() {

GameEngine.canvas = null;
if (GameEngine.currentScene != null) {
GameEngine.currentScene.release();
GameEngine.currentScene = null;
}
GameEngine.settings = null;
GameEngine.saveData = null;
Assets.releaseAll();
GameEngine.storage = null;
if (GameEngine.saveData != null) {
GameEngine.saveData.release();
GameEngine.saveData = null;
}
if (GameEngine.loadedIds != null) {
for (int i = 0; i < GameEngine.loadedIds.length; i++) {
GameEngine.loadedIds[i] = -1;
}
}
GameEngine.currentBank = -1;
GameEngine.mapId = -1;
GameEngine.dialogId = -1;
GameEngine.random = null;
GameEngine.textRenderer = null;
GameEngine.strings = null;
GameEngine.initialized = true;
GameEngine.needsRedraw = true;
}

}
