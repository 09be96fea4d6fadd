/*
 * Runs one screen that loads over several frames and then plays. While transitioning, update
 * advances phase through loadStep, prepareStep, buildUI and a final trim and sort, each step doing
 * part of the work per call. Afterwards each update animates active items and actors, re-sorts the
 * draw order and, depending on dialogMode, either scrolls the world and turns touch and key input
 * into player moves or runs the about or quit dialog. paint walks the sorted drawOrder table,
 * whose rows hold a kind, a y position and an index into the player, effects, toggles or enemies.
 * The params array is scratch space reused by most steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends LevelScreen {

private SpriteLayer tileLayer;
private SpriteLayer levelLayer;
private final int originX;
/**
 * Built one per call by prepareStep and indexed by the third column of drawOrder rows of kind 2.
 */
private ToggleUnit[] toggles;
/**
 * 0 for play, 1 for the about dialog, 2 for the quit prompt; subPhase is 0 until the current
 * mode's dialog is built and 1 while it takes input.
 */
private int dialogMode;
private int subPhase;

public GameScreen() {
originX = 0;
world = 0;
stage = 0;
levelPhase = 0;
step = 0;
sorter = new DrawSorter();
SceneBase.fastMode = true;
dialogMode = 0;
subPhase = 0;
}

/**
 * Starting from 0, case 0 jumps to 4 and every later case decrements, so the cases run as 0, 4, 3,
 * 2, 1, and update leaves phase 0 once case 1 brings subStep back to 0.
 */
public void loadStep() {
switch (subStep) {
case 0:
levelLayer = new SpriteLayer();
subStep = 4;
levelLayer.setBackground(0xa1a9b2);
levelLayer.setVisible(true);
levelLayer.allocate(1);
break;
case 1:
// Each rect record is five ints, and the first four of records 0 and 1 become the zones, so
// zones[1][0] is params[5] and the floor y is params[6].
int[][] zones = new int[2][4];
params = levelLayer.getSpriteRects(0);
for (int row = 0; row < 2; row++) {
for (int col = 0; col < 4; col++) {
zones[row][col] = params[row * 5 + col];
}
}
int[] segmentEnds = new int[] {
levelLayer.getSpriteWidth(0) };
SceneBase.setZones(zones);
SceneBase.setSegmentEnds(segmentEnds);
SceneBase.setFloorY(zones[1][1]);
// tileLayer already exists here because case 3 runs before case 1.
addItem(levelLayer);
addItem(tileLayer);
subStep--;
break;
case 2:
levelLayer.allocateRects(1);
// params[4] holds the index of the last sprite so its centre x can be computed; params[0] to
// params[3] then form the rect passed to setRect.
params[4] = levelLayer.getCount() - 1;
params[0] = levelLayer.getSpriteX(params[4]) + levelLayer.getSpriteWidth(params[4]) / 2;
params[1] = 0;
params[2] = 360;
params[3] = 640;
levelLayer.setRect(0, params, 0);
mainScene = new SpriteLayer();
// Indices matter to the rest of the class: 0 to 6 are plain sprites, 7 and 8 the animated sprites
// used by the hint and the hit tests, and 9 to 17 the joystick pad and its eight arrows, eighteen
// in all.
mainScene.allocate(18);
mainScene.addSprite(0xc07, 0xc02, 2, 0, 0);
mainScene.addSprite(0xc07, 0xc02, 2, 0, 0);
mainScene.addSprite(0xc07, 0xc02, 2, 0, 0);
mainScene.addSprite(0xc07, 0xc02, 2, 0, 0);
mainScene.addSprite(0xc07, 0xc02, 2, 0, 0);
mainScene.addSprite(0xc07, 0xc02, 2, 0, 0);
mainScene.addSprite(0xc07, 0xc02, 2, 0, 0);
mainScene.addAnimSprite(0xc07, 0xc02, 0, 180, 320);
mainScene.addAnimSprite(0xc07, 0xc02, 3, 360, 640);
for (int i = 0; i < 9; i++) {
mainScene.addSprite(0xc07, 0xc02, 2, 0, 0);
}
// While the hint is shown, sprites 7 and 8 use frames 2 and 5; dismissing it in handleHintInput
// sets them to 0 and 3.
if (GameProgress.hubHintOn) {
mainScene.setFrame(7, 2);
mainScene.setFrame(8, 5);
}
mainScene.setDepth(50);
addItem(mainScene);
subStep--;
break;
case 3:
Assets.load(0xc05, -1);
params[0] = Assets.lastImageSlot();
params[2] = Assets.images[params[0]][0].getWidth(0);
params[3] = Assets.images[params[0]][0].getHeight(0);
// One extra column and row covers the remainder: a 64-pixel tile gives 360 / 64 + 1 = 6 columns,
// 384 pixels wide, and rows count only the height below the top strip.
int cols = 360 / params[2] + 1;
int rows = (640 - levelLayer.getSpriteHeight(0))
/ params[3] + 1;
tileLayer = new SpriteLayer();
// The allocation matches the rows times cols sprites appended below, which are added column by
// column.
tileLayer.allocate(rows * cols);
// fill the area below the top strip with background tiles
for (int col = 0; col < cols; col++) {
for (int row = 0; row < rows; row++) {
tileLayer.appendSprite(0xc05);
tileLayer.setSpriteOffset(
tileLayer.getCount() - 1,
params[2] * col,
levelLayer.getSpriteHeight(0) + params[3] * row);
}
}
subStep--;
break;
case 4:
// The count before adding is the new sprite's index, so it is centred in cell params[0] of width
// W: x = W / 2 + index * W, which gives 180 for index 0 when W is 360.
params[0] = levelLayer.getCount();
levelLayer.addSprite(0x806, 0x800, 0, 0, 0);
levelLayer.setSpriteOffset(
params[0],
levelLayer.getSpriteWidth(0) / 2
+ params[0] * levelLayer.getSpriteWidth(0),
levelLayer.getSpriteHeight(0) / 2);
// One segment's width, used by scrollWorld to clamp the camera.
segLength = levelLayer.getSpriteWidth(0);
subStep--;
break;
}
}

public void paint(Graphics graphics) {
// Rows are drawn in the order refreshDrawOrder left them: kind 0 is the player, 1 an effect, 2 a
// toggle and 3 an enemy, with column 2 indexing the matching array.
for (int i = 0; i < drawOrder.length; i++) {
switch (drawOrder[i][0]) {
case 0:
player.paintLayer(graphics);
break;
case 3:
enemies[drawOrder[i][2]].paintLayer(graphics);
break;
case 1:
effects[drawOrder[i][2]].paintLayer(graphics);
break;
case 2:
toggles[drawOrder[i][2]].paintLayer(graphics);
break;
}
}
// In play, the dialog draws only while the hint is on; in a dialog mode it draws once subPhase
// shows it has been built.
switch (dialogMode) {
case 0:
if (GameProgress.hubHintOn) {
menu.paint(graphics);
}
break;
default:
if (subPhase == 1) {
menu.paint(graphics);
}
break;
}
}

public void prepareStep() {
// Starting from 0, the cases run as 0, then 6, then 7 upward once per toggle (once when there are
// none), then 5, 4, 3, 2 for the effects, then 1, which leaves prepareSubStep at 0 so update moves
// on.
switch (prepareSubStep) {
case 0:
player = new CombatUnit();
player.setSpriteOffset(player.currentIndex, levelLayer.getSpriteWidth(0)
/ 2, levelLayer.getSpriteHeight(0) / 2);
prepareSubStep = 6;
effects = new MenuNavigator[4];
break;
case 1:
enemies = new Enemy[0];
int index = 0;
// Sized for the player, four effects, every toggle and every enemy; enemies is empty, so no enemy
// rows are filled.
actors = new SceneBase[5 + toggles.length
+ enemies.length];
drawOrder = new int[actors.length][3];
actors[index] = player;
drawOrder[index][0] = 0;
drawOrder[index][1] = player.getSpriteY(0);
drawOrder[index][2] = 0;
index++;
for (int k = 0; k < 4; k++) {
actors[index] = effects[k];
drawOrder[index][0] = 1;
drawOrder[index][1] = effects[k].getSpriteY(0);
drawOrder[index][2] = k;
index++;
}
for (int k = 0; k < toggles.length; k++) {
actors[index] = toggles[k];
drawOrder[index][0] = 2;
drawOrder[index][1] = toggles[k].getSpriteY(0);
drawOrder[index][2] = k;
index++;
}
drawOrder = sorter.sort(drawOrder, drawOrder.length);
prepareSubStep--;
break;
case 2:
case 3:
case 4:
case 5:
// Cases 5 down to 2 fill effects[3] down to effects[0], each with its own index as mode.
effects[prepareSubStep - 2] = new MenuNavigator();
effects[prepareSubStep - 2].setMode(prepareSubStep - 2);
prepareSubStep--;
break;
case 6:
// spawnCounts[0] is the group cursor and the other entries hold per-group toggle counts; with
// length 2 there is one group, sized as frame count of layer frame 0 minus 2, so a frame count of
// 5 gives 3 toggles.
spawnCounts = new int[2];
params[0] = 0;
for (int i = 0; i < spawnCounts.length - 1; i++) {
spawnCounts[i + 1] = levelLayer.getFrameCount(i) - 2;
params[0] += spawnCounts[i + 1];
}
toggles = new ToggleUnit[params[0]];
spawnCounts[0] = 1;
prepareSubStep++;
break;
default:
// one unit per call; spawnCounts[0] is the current group
int slot = 0;
// A group with no toggles only advances the cursor.
if (spawnCounts[spawnCounts[0]] != 0) {
// slot is the position inside the current group: this call's offset from 7 minus the sizes of
// earlier groups.
switch (spawnCounts[0]) {
case 1:
slot = prepareSubStep - 7;
break;
case 2:
slot = prepareSubStep - 7 - spawnCounts[1];
break;
case 3:
slot = prepareSubStep - 7 - spawnCounts[1]
- spawnCounts[2];
break;
case 4:
slot = prepareSubStep - 7 - spawnCounts[1]
- spawnCounts[2] - spawnCounts[3];
break;
case 5:
slot = prepareSubStep - 7 - spawnCounts[1]
- spawnCounts[2] - spawnCounts[3]
- spawnCounts[4];
break;
}
// The group's rect records are fetched on its first toggle, and later toggles of the group reuse
// params.
if (slot == 0) {
params = levelLayer.getSpriteRects(spawnCounts[0] - 1);
}
toggles[prepareSubStep
- 7] = new ToggleUnit();
// Maps the fifth int of a record to a mode: 1 to 2, 2 to 1, 4 through 7 to 3 through 6, and 0 or 3
// to 0.
int[] modes = new int[8];
modes[1] = 2;
modes[2] = 1;
modes[4] = 3;
modes[5] = 4;
modes[6] = 5;
modes[7] = 6;
// Toggle records start at record 2, after the two zone records, so slot 1 reads params[15] to
// params[19]: x, y, width, height, then the mode code.
toggles[prepareSubStep - 7].setMode(modes[params[(slot + 2) * 5 + 4]]);
toggles[prepareSubStep - 7].setType(0);
toggles[prepareSubStep - 7].setGroup(spawnCounts[0] - 1);
toggles[prepareSubStep - 7].computeBounds();
toggles[prepareSubStep - 7].placeActor(
0,
params[(slot + 2) * 5
+ 0],
params[(slot + 2) * 5
+ 1],
params[(slot + 2) * 5
+ 2],
params[(slot + 2) * 5
+ 3]);
slot++;
if (slot == spawnCounts[spawnCounts[0]]) {
spawnCounts[0]++;
}
} else {
spawnCounts[0]++;
}
// After the last group, the toggles are handed to SceneBase and prepareSubStep jumps to 5 to build
// the effects.
if (spawnCounts[0] > spawnCounts.length - 1) {
SceneBase.setMinions(toggles);
prepareSubStep = 5;
} else {
prepareSubStep++;
}
break;
}
}

public void buildUI() {
if (GameProgress.hubHintOn) {
menu = new Dialog();
menu.allocateItems(2);
menu.addItem(
textTable.get(26),
0, 0);
menu.addItem(textTable.get(0), 0, 0);
menu.loadFrame(0);
menu.setText(textTable.get(59));
int[] ids = new int[] { 18 };
menu.setListSize(ids.length);
menu.setItemIds(ids);
menu.layout();
menu.setModal(true);
menu.setDepth(60);
menu.setVisible(true);
}
// Makes the next GameEngine.render fill and tile the whole screen.
GameEngine.drawGrid = true;
}

private void handleHintInput() {
if (navigator.wasPressed(14)) {
menu.scrollUp();
} else if (navigator.wasPressed(17)) {
menu.scrollDown();
}
menu.refresh();
// Choosing item 18 closes the hint: sprites 7 and 8 return to their normal frames, and clearing
// hubHintOn lets update run the play branch from the next frame.
if (Actions.input.pressed[0]) {
switch (menu.getSelectedId()) {
case 18:
menu.setEnabled(false);
mainScene.setFrame(7, 0);
mainScene.setFrame(8, 3);
GameProgress.hubHintOn = false;
break;
}
}
// The camera keeps following the player while the hint is shown.
scrollWorld();
}

private void showAboutDialog() {
// An existing dialog is reused with new item texts, and pending input is cleared before the dialog
// takes input.
if (menu != null) {
menu.setItemText(
0,
textTable.get(25));
menu.setItemText(1, textTable.get(0));
Actions.input.clear();
} else {
menu = new Dialog();
menu.allocateItems(2);
menu.addItem(
textTable.get(25),
0, 0);
menu.addItem(textTable.get(0), 0, 0);
}
menu.setVisible(true);
menu.loadFrame(0);
// The body joins string entries 32 and 33 with the version number, then entry 44.
menu.setText(textTable.get(32) + "\n"
+ textTable.get(33) + "1.0.5" + "\n\n"
+ textTable.get(44));
int[] ids = new int[] { 17 };
menu.setListSize(ids.length);
menu.setItemIds(ids);
menu.layout();
menu.setModal(true);
// Deactivating mainScene stops update from animating the joystick and buttons while the dialog is
// open.
mainScene.setActive(false);
player.setFrame(player.currentIndex, 2);
}

private void handleAboutInput() {
if (navigator.wasPressed(17)) {
menu.scrollDown();
} else if (navigator.wasPressed(14)) {
menu.scrollUp();
}
// Item 17 closes the dialog, and clearing aboutRequested keeps update from reopening it on the
// next frame.
switch (menu.getSelectedId()) {
case 17:
dialogMode = 0;
subPhase = 0;
GameProgress.aboutRequested = false;
mainScene.setActive(true);
Actions.input.clear();
menu.setVisible(false);
break;
}
}

private void showConfirmPrompt() {
if (menu != null) {
menu.setItemText(
0,
textTable.get(27));
menu.setItemText(1, textTable.get(8));
Actions.input.clear();
} else {
menu = new Dialog();
menu.allocateItems(2);
menu.addItem(
textTable.get(27),
0, 0);
menu.addItem(textTable.get(8), 0, 0);
}
menu.loadFrame(1);
menu.setVisible(true);
menu.setText(textTable.get(0));
int[] ids = new int[] { 15, 16 };
menu.setListSize(ids.length);
menu.setItemIds(ids);
menu.layout();
player.setFrame(player.currentIndex, 2);
}

private void handleConfirmInput() {
// Item 15 leaves for host state 3; item 16 dismisses the prompt the same way the about dialog
// closes.
switch (menu.getSelectedId()) {
case 15:
GameHost.changeState(3);
break;
case 16:
dialogMode = 0;
subPhase = 0;
GameProgress.quitRequested = false;
mainScene.setActive(true);
Actions.input.clear();
menu.setVisible(false);
break;
}
}

public void update() {
// Tracks both host ticks and wall-clock milliseconds per frame, and frameTicks is also handed to
// SceneBase as the frame time.
frameTicks = GameHost.frameDelta();
elapsedTicks += frameTicks;
frameMs = (int) (System.currentTimeMillis() - lastTimeMs);
elapsedMs += frameMs;
lastTimeMs = System.currentTimeMillis();
if (!transitioning) {
// While the hint dialog is up it takes all input and nothing else is updated.
if (GameProgress.hubHintOn) {
handleHintInput();
return;
}
SceneBase.frameTime = frameTicks;
if (items != null) {
for (int i = 0; i < items.length; i++) {
if (items[i] != null && items[i].isActive()) {
items[i].updateFrames();
}
}
}
if (actors != null) {
for (int i = 0; i < actors.length; i++) {
if (actors[i] != null && actors[i].isActive()) {
actors[i].updateFrames();
}
}
}
refreshDrawOrder();
// In play, an about request is checked before a quit request, so at most one dialog opens per
// frame, and the dialog itself is built on the next update.
switch (dialogMode) {
case 0:
scrollWorld();
handleInput();
if (GameProgress.aboutRequested) {
for (int i = 0; i < 10; i++) {
mainScene.setFrame(9 + i, 2);
}
dialogMode = 1;
break;
}
if (GameProgress.quitRequested) {
for (int i = 0; i < 10; i++) {
mainScene.setFrame(9 + i, 2);
}
dialogMode = 2;
break;
}
// An opened door is reported once to the navigator as event 10, and the flag is cleared.
if (GameProgress.doorOpened) {
GameProgress.doorOpened = false;
navigator.post((short) 10);
break;
}
break;
case 1:
// subPhase 0 builds the dialog once; subPhase 1 refreshes it and handles its input each frame.
switch (subPhase) {
case 0:
showAboutDialog();
subPhase++;
break;
case 1:
menu.refresh();
handleAboutInput();
break;
}
break;
case 2:
switch (subPhase) {
case 0:
showConfirmPrompt();
subPhase++;
break;
case 1:
menu.refresh();
handleConfirmInput();
break;
}
break;
}
return;
}
// Phases 0 and 1 repeat until their step counters reach 0; case 3 has no break, so trimming,
// sorting and leaving the transition all happen in one call, after which update takes the play
// branch.
switch (phase) {
case 0:
loadStep();
if (subStep == 0) {
phase++;
}
break;
case 1:
prepareStep();
if (prepareSubStep == 0) {
phase++;
}
break;
case 2:
buildUI();
phase++;
break;
case 3:
trim();
sortByDepth();
phase++;
case 4:
transitioning = false;
GameEngine.needsRedraw = true;
GameEngine.instance.startMusic();
break;
}
}

public void refreshDrawOrder() {
// Each row's y is refreshed from its actor before re-sorting, so draw order follows movement.
for (int i = 0; i < drawOrder.length; i++) {
switch (drawOrder[i][0]) {
case 0:
drawOrder[i][1] = player.getSpriteY(0);
break;
case 3:
drawOrder[i][1] = enemies[drawOrder[i][2]].getSpriteY(0);
break;
case 1:
drawOrder[i][1] = effects[drawOrder[i][2]].getSpriteY(0);
break;
case 2:
drawOrder[i][1] = toggles[drawOrder[i][2]].getSpriteY(0);
break;
}
}
drawOrder = sorter.sort(drawOrder, drawOrder.length);
}

private void handleInput() {
boolean up = false;
boolean down = false;
boolean left = false;
boolean right = false;
boolean skillA = false;
boolean skillB = false;
// A fresh tap is hit-tested as a 1 by 1 rect against sprite 8, and results 1 and 2 choose a skill.
if (Actions.input.pressed[0]) {
params[0] = Actions.input.getPointerX(0);
params[1] = Actions.input.getPointerY(0);
params[2] = 1;
params[3] = 1;
switch (mainScene.hitTestRect(8, params)) {
case 1:
skillA = true;
break;
case 2:
skillB = true;
break;
}
for (int k = 0; k < 9; k++) {
mainScene.setFrame(9 + k, 2);
}
} else if (Actions.input.held[0]) {
// While held, a drag position on a button does nothing more; anywhere else it shows the pad there
// and reads a direction from the pointer's delta.
boolean hit = true;
params[0] = Actions.input.getDragX(0);
params[1] = Actions.input.getDragY(0);
params[2] = 1;
params[3] = 1;
switch (mainScene.hitTestRect(8, params)) {
case 1:
break;
case 2:
break;
default:
hit = false;
}
if (!hit) {
// touch outside the buttons drives the virtual joystick
params[0] = Actions.input.getPointerX(0);
params[1] = Actions.input.getPointerY(0);
mainScene.setFrame(9, 6);
mainScene.setSpriteOffset(
9,
Actions.input.getDragX(0),
Actions.input.getDragY(0));
// A delta beyond a sixth of the pad width counts as a direction on that axis: with a 120-pixel pad
// the threshold is 20, so dx 25 means right and dx -10 means none.
int threshold = mainScene.getSpriteWidth(9) / 6;
int dx = Actions.input.getDeltaX(0);
int dy = Actions.input.getDeltaY(0);
if (dx > threshold) {
right = true;
} else if (dx < -threshold) {
left = true;
}
if (dy > threshold) {
down = true;
} else if (dy < -threshold) {
up = true;
}
// All eight arrows are reset and moved onto the pad, then the arrow matching the direction gets
// its highlight frame.
for (int k = 0; k < 8; k++) {
mainScene.setFrame(10 + k, 2);
mainScene.setSpriteOffset(
10 + k,
mainScene.getSpriteX(9),
mainScene.getSpriteY(9));
}
if (left) {
if (up) {
mainScene.setFrame(17, 14);
} else if (down) {
mainScene.setFrame(15, 12);
} else {
mainScene.setFrame(16, 13);
}
} else if (right) {
if (up) {
mainScene.setFrame(11, 8);
} else if (down) {
mainScene.setFrame(13, 10);
} else {
mainScene.setFrame(12, 9);
}
} else if (up) {
mainScene.setFrame(10, 7);
} else if (down) {
mainScene.setFrame(14, 11);
}
}
}
// Keys add a direction on top of touch, and only the first held key in the order 15, 16, 14, 17
// counts.
if (navigator.isHeld(15)) {
left = true;
} else if (navigator.isHeld(16)) {
right = true;
} else if (navigator.isHeld(14)) {
up = true;
} else if (navigator.isHeld(17)) {
down = true;
}
// Skills win over movement; a horizontal move may combine with a vertical one, a purely vertical
// move resets the step first, and no input makes the player stand.
if (skillA) {
player.chooseSkillA();
} else if (skillB) {
player.chooseSkillB();
} else if (left) {
player.walkLeft();
if (up) {
player.moveUp();
} else if (down) {
player.moveDown();
}
} else if (right) {
player.walkRight();
if (up) {
player.moveUp();
} else if (down) {
player.moveDown();
}
} else if (up) {
player.resetStep();
player.moveUp();
} else if (down) {
player.resetStep();
player.moveDown();
} else {
player.stand();
}
}

public void updateHealthBars() {

}

public void onShow() {

}

public void scrollWorld() {
// Where the current segment starts, one layer sprite width per segment id.
int baseX = SceneBase.currentId
* levelLayer.getSpriteWidth(0);
int baseY = SceneBase.currentId
* levelLayer.getSpriteHeight(0);
int relX = player.getSpriteX(0) - baseX;
player.getSpriteY(0);
int offsetA = 0;
int offsetB = 0;
int scrollX;
// keep the player centred, clamped to the segment edges
if (relX < 180) {
scrollX = 0;
} else if (relX > segLength - 180) {
scrollX = segLength - 360;
} else {
scrollX = relX - 180;
}
// Vertical scroll stays 0, and the same offset goes to the layer and every actor so they stay
// aligned.
levelLayer.setScroll(scrollX + baseX, offsetA
+ offsetB);
player.setScroll(scrollX + baseX, offsetA + offsetB);
for (int k = 0; k < effects.length; k++) {
effects[k].setScroll(
scrollX + baseX, offsetA + offsetB);
}
for (int k = 0; k < toggles.length; k++) {
toggles[k].setScroll(
scrollX + baseX, offsetA + offsetB);
}
}

public void spawnWave() {

}

}
