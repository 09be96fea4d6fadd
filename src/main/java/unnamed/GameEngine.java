/*
 * Holds the game's shared state in static fields and drives one scene. The host calls update and
 * render each frame, and update creates the Actions scene on its first unpaused call and then
 * delegates to it. render clears the screen only when a redraw or the tiled background is
 * requested, recomputes the offset that centres a 360 by 640 play area, and paints the scene
 * translated by that offset. Fonts, text tables and music are loaded on demand and cached by
 * resource id. destroy resets the statics so the next engine reloads them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameEngine {

public static GameHost canvas;
public static GameEngine instance = null;
public static Actions currentScene;
public static GameProgress settings;
public static Assets storage;
public static MapLoader map;
public static int offsetX;
public static int offsetY;
public static int[] fontIds;
public static int stringsId;
public static int fontId;
public static int lastState;
public static int musicId;
public static XorShiftRandom random;
public static GlyphFont textRenderer;
public static TextTable strings;

/**
 * Glyph images per font slot, indexed like fontIds; a slot stays null until loadFont fills it.
 */
private Bitmap[][] fontGlyphs = null;

private boolean paused;

public static boolean needsRedraw;
public static boolean firstRun;
public static boolean drawGrid;
public static boolean musicOn;
public static boolean channelsPlaying;

private Listener music;

public GameEngine(GameHost canvas) {
GameEngine.canvas = canvas;
random = new XorShiftRandom(System.currentTimeMillis());
settings = new GameProgress();
map = new MapLoader();
storage = new Assets();
textRenderer = new GlyphFont();
instance = this;
this.paused = false;
firstRun = true;
needsRedraw = true;
drawGrid = false;
lastState = -1;
channelsPlaying = false;
musicOn = false;
// Loads and selects font slot 0 so the text renderer has glyphs before any scene draws.
this.setFont(0);

}

public void update() {

if (!paused) {
if (currentScene == null) {
// The first unpaused call only creates the scene; the scene starts updating on the next call.
currentScene = new Actions();
return;
}
currentScene.update();
}
}

/**
 * Loads the slot's glyphs if they are missing, then hands them to the renderer only when the
 * selected resource id changes, so repeated calls with the same slot do no work.
 */
public void setFont(int font) {
if (this.fontGlyphs == null
|| this.fontGlyphs[font] == null) {
this.loadFont(font);
}
if (fontId != fontIds[font]) {
fontId = fontIds[font];
textRenderer.setGlyphs(this.fontGlyphs[font]);
}
}

public void loadFont(int font) {
// Each slot has a fixed resource id, and a slot reloads only when the id recorded in fontIds
// differs; destroy forces that by writing -1.
int[] ids = { 0x4c01, 0x4c00 };
if (fontIds == null) {
fontIds = new int[ids.length];
}
if (this.fontGlyphs == null) {
this.fontGlyphs = new Bitmap[ids.length][];
}
if (fontIds[font] != ids[font]) {
this.fontGlyphs[font] = null;
fontIds[font] = ids[font];
this.fontGlyphs[font] = Dimensions.loadImages(fontIds[font]);
Dimensions.flush();
}
}

public static int nextRandom() {

// Clearing the sign bit keeps the result in 0 to 0x7FFFFFFF, so callers can apply % without
// getting negative values.
return random.nextInt() & 0x7FFFFFFF;
}

public void pause() {
this.paused = true;
if (currentScene != null) {
currentScene.pause();
}
}

public void setStrings(int id) {
stringsId = id;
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

// Outside scene state 9 this only restarts music; in state 9 the stage's onShow runs instead.
if (currentScene.state != 9) {
startMusic();
} else {
Actions.stage.onShow();
}
}

public void render(Graphics graphics) {

// The full-screen clear and the centring offsets are recomputed only when a redraw or the tiled
// background is requested; otherwise only the scene is painted.
if (needsRedraw || drawGrid) {
graphics.setColor(0);
graphics.setClip(0, 0, canvas.getWidth(), canvas
.getHeight());
graphics.fillRect(0, 0, canvas.getWidth(), canvas
.getHeight());

if (drawGrid) {
Bitmap[] tiles = Dimensions
.loadImages(0xc05);
// The <= bound adds one extra column and row so a partial tile covers any remainder: a 360-wide
// canvas with 100-wide tiles paints columns 0 to 3, reaching 400.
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
// Reset so the tiled fill happens only on the frame that requested it.
drawGrid = false;
} else {
Bitmap[] tiles = Dimensions
.loadImages(0x404);
tiles[0].paint(graphics,
canvas.getWidth() / 2,
canvas.getHeight() / 2, 0);
// The label is centred horizontally, half the image height plus one text line below screen centre.
if (strings != null) {
String label = strings.get(41);
setFont(1);
textRenderer.drawString(graphics,
label, (canvas.getWidth() - textRenderer
.stringWidth(label)) / 2,
(canvas.getHeight() + tiles[0].getHeight(0)) / 2
+ textRenderer.getHeight(), Graphics.TOP | Graphics.LEFT);
}
}
// Centres a 360 by 640 play area: a 480 by 800 canvas gives offsets 60 and 80, and a smaller
// canvas gives negative offsets.
offsetX = (canvas.getWidth() - 360)
/ 2;
offsetY = (canvas.getHeight() - 640)
/ 2;
canvas.setOrigin(offsetX, offsetY);
needsRedraw = false;

}

// Translating and then translating back leaves the graphics origin as it was for the host.
graphics.translate(offsetX, offsetY);
if (currentScene != null) {
currentScene.paint(graphics);
}
graphics.translate(-offsetX, -offsetY);
}

public void loadMusic(int id) {
// The player is created once; later calls release slot 4 before loading the new track into it.
if (music == null) {
music = new AudioPlayer(canvas, 13);
} else {
music.release(4);
}
switch (id) {
case 0:
music.load(4, 0x5c00, -1,
0);
break;
case 1:
music.load(4, 0x5c01, -1,
0);
break;
case 2:
music.load(4, 0x5c02, -1,
0);
break;
case 3:
music.load(4, 0x6000, -1,
0);
break;
case 4:
music.load(4, 0x6001, -1,
0);
break;
case 5:
music.load(4, 0x6002, -1,
0);
break;
case 6:
music.load(4, 0x6400, -1,
0);
break;
// Any id outside 0 to 6 falls back to the same track as id 3.
default:
music.load(4, 0x6000, -1,
0);
break;
}
Dimensions.flush();
musicOn = true;
channelsPlaying = false;
musicId = id;
}

public void startMusic() {
if (musicOn) {
music.select(2, 4);
}
}

public void stopChannels() {
if (musicOn && channelsPlaying) {
// Stops every channel except index 2; the flag makes repeated calls do nothing until channels are
// marked as playing again.
for (int i = 0; i < music.channelCount(); i++) {
if (i == 2) {
continue;
}
music.stopPlayback(i);
}
channelsPlaying = false;
}
}

public void pauseMusic() {
if (musicOn) {
music.stopPlayback(-1);
}
}

/**
 * Unlike shutdownMusic, this keeps the player for a later loadMusic, but clearing musicOn makes
 * startMusic do nothing.
 */
public void stopMusic() {
if (music != null) {
this.pauseMusic();
musicOn = false;
musicId = -1;
}
}

public void shutdownMusic() {
if (music != null) {
music.shutdown();
music = null;
musicId = -1;
musicOn = false;
}
}

public void loadMusicIfChanged(int id) {
// Reloads only when music is on and a different track is asked for, so a repeated call with the
// current id keeps playback running.
if (musicOn && id != musicId) {
this.stopChannels();
this.loadMusic(id);
}
}

public static void destroy() {

GameEngine.canvas = null;
if (GameEngine.currentScene != null) {
GameEngine.currentScene.release();
GameEngine.currentScene = null;
}
GameEngine.settings = null;
GameEngine.map = null;
Assets.releaseAll();
GameEngine.storage = null;
if (GameEngine.map != null) {
GameEngine.map.release();
GameEngine.map = null;
}
// Writing -1 to each font id makes the next loadFont reload every slot.
if (GameEngine.fontIds != null) {
for (int i = 0; i < GameEngine.fontIds.length; i++) {
GameEngine.fontIds[i] = -1;
}
}
GameEngine.fontId = -1;
GameEngine.stringsId = -1;
GameEngine.musicId = -1;
GameEngine.random = null;
GameEngine.textRenderer = null;
GameEngine.strings = null;
GameEngine.firstRun = true;
GameEngine.needsRedraw = true;
}

}
