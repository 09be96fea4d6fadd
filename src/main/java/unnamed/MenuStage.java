/*
 * Screen whose integer mode picks what gets built and which handler runs each frame. Modes 0 to 5
 * build nothing, 6 shows a two-option dialog, 7 a five-item list, and 8 a tiled background with
 * one language-dependent sprite. Once no transition is running, update sends the current mode to
 * its handler. A handler changes the mode and calls reset, which releases every layer and rebuilds
 * the stage for the new mode before returning.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuStage
extends Stage {
    private int mode;

    public MenuStage(int mode) {
        this.mode = mode;
    }

    @Override
    public void paint(Graphics g) {
    }

    @Override
    public void loadStep() {
        // Called repeatedly until subStep is back to 0, counting down one step per call. For modes
        // 6 and 7 the sequence is 0, then 2 (tile the background), then 1 (add the batch), then 0.
        // Mode 8 starts at 3, so it also places the language sprite at step 2 before the batch is
        // added.
        switch (mode) {
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: {
                break;
            }
            case 6: 
            case 7: {
                switch (subStep) {
                    case 0: {
                        this.batch = new SpriteLayer();
                        subStep = 2;
                        break;
                    }
                    case 1: {
                        this.addItem(this.batch);
                        --subStep;
                        break;
                    }
                    case 2: {
                        Assets.load(3077, -1);
                        this.params[0] = Assets.lastImageSlot();
                        this.params[2] = Assets.images[this.params[0]][0].getWidth(0);
                        this.params[3] = Assets.images[this.params[0]][0].getHeight(0);
                        // One extra tile per axis covers the remainder of the 360 by 640 area.
                        // With a 64 by 64 tile this gives 360/64+1 = 6 columns and 640/64+1 = 11
                        // rows, 66 sprites, and the last column ends at 384.
                        int cols = 360 / this.params[2] + 1;
                        int rows = 640 / this.params[3] + 1;
                        this.batch.allocate(rows * cols);
                        for (int i = 0; i < cols; ++i) {
                            for (int j = 0; j < rows; ++j) {
                                this.batch.appendSprite(3077);
                                this.batch.setSpriteOffset(this.batch.getCount() - 1, this.params[2] * i, this.params[3] * j);
                            }
                        }
                        --subStep;
                    }
                }
                break;
            }
            case 8: {
            	switch (subStep) {
            	case 0: {
	            		this.batch = new SpriteLayer();
	            		subStep = 3;
	            		break;
            		}
            	case 1: {
            			this.addItem(this.batch);
            			--subStep;
            			break;
            		}
            	case 2: { // spritebatch - image chosen by the selected language
            			// The third argument depends on the string table id set by
            			// handleLanguagePick: 20481 gives 1, 20482 gives 3, 20483 gives 2, 20484
            			// gives 4, and any other id, including 20480, gives 0.
            			switch (GameEngine.stringsId) {
	            			case 20481: {
	            				this.batch.addSprite(1027, 1025, 1, 180, 320);
	            				break;
	            			}
	            			
	            			case 20482: {
	            				this.batch.addSprite(1027, 1025, 3, 180, 320);
	            				break;
	            			}
	            			
	            			case 20483: {
	            				this.batch.addSprite(1027, 1025, 2, 180, 320);
	            				break;
	            			}
	            			
	            			case 20484: {
	            				this.batch.addSprite(1027, 1025, 4, 180, 320);
	            				break;
	            			}
	            			
	            			default: {
	            				this.batch.addSprite(1027, 1025, 0, 180, 320);
	            				break;
	            			}
            			}
            			
            			--subStep;
            			break;
            		}
            	case 3: {	// spritebatch - tiled pattern background
	            		Assets.load(3077, -1);
	
	            		params[0] = Assets.lastImageSlot();
	
	            		params[2] = Assets.images[params[0]][0].getWidth(0);
	            		params[3] = Assets.images[params[0]][0].getHeight(0);
	            		int itemsX = 360 / params[2] + 1;
	            		int itemsY = 640 / params[3] + 1;
	
	            		// The extra slot holds the language sprite added at step 2, which runs
	            		// after this tiling step.
	            		batch.allocate(itemsX * itemsY + 1);
	
	            		for (int i = 0; i < itemsX; ++i) {
	            			for (int j = 0; j < itemsY; ++j) {
	            				batch.appendSprite(3077);
	            				batch.setSpriteOffset(batch.getCount() - 1, params[2] * i, params[3] * j);
	            			}
	            		}
	            		--subStep;
	            		break;
            		}
            	}
            	break;
            }
        }
    }

    @Override
    public void prepareStep() {
    }

    public void setMode(int value) {
        this.mode = value;
    }

    @Override
    public void buildUI() {
        // Only mode 7 sets buildItems; the shared block below then sizes the list, spans it over
        // the full 360 by 640 area and lays it out.
        int[] items = new int[0];
        boolean buildItems = false;
        switch (mode) {
            case 0: 
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: {
                break;
            }
            case 6: {
                this.menu = new Dialog();
                this.menu.loadFrame(1);
                // Entry 9 of the current string table is the dialog text; the ids 15 and 16 are
                // the values handleMusicChoice tests.
                menu.setText(textTable.get(9));
                int[] options = new int[]{15, 16};
                menu.setListSize(options.length);
                menu.setItemIds(options);
                menu.layout();
                break;
            }
            case 7: {
                this.menu = new ItemList();
                buildItems = true;
                items = new int[]{2, 3, 4, 5, 6};
                break;
            }
            case 8: {
            	// Releases and clears the menu kept from the previous mode, so the block at the
            	// end adds no menu in mode 8.
            	menu.release();
            	menu = null;
            	break;
            }
        }
        if (buildItems) {
            this.menu.setListSize(items.length);
            this.params[0] = 0;
            this.params[1] = 0;
            this.params[2] = 360;
            this.params[3] = 640;
            this.menu.setContentBounds(this.params[0], this.params[1], this.params[2], this.params[3]);
            this.menu.setItemIds(items);
            this.menu.layout();
        }
        // Depth 50 is at or above 40, so render draws the menu after the stage's own paint.
        if (this.menu != null) {
            this.menu.setDepth(50);
            this.menu.setActive(true);
            this.addItem(this.menu);
        }
    }

    public void handleMusicChoice() {
        // Id 15 loads music 0 and id 16 stops music; both clear the first-run flag and rebuild in
        // mode 8. Any other id leaves the stage as it is, so update repeats the check on the next
        // frame.
        switch (this.menu.getSelectedId()) {
            case 15: {
                GameEngine.instance.loadMusic(0);
                if (GameEngine.firstRun) {
                    GameEngine.firstRun = false;
                }
                this.setMode(8);
                this.reset();
                break;
            }
            case 16: {
                GameEngine.instance.stopMusic();
                if (GameEngine.firstRun) {
                    GameEngine.firstRun = false;
                }
                this.setMode(8);
                this.reset();
            }
        }
    }

    public void handleLanguagePick() {
        boolean cont = false;
        // Ids 2 to 6 map to string table ids 20480, 20481, 20483, 20482 and 20484. Any other id
        // leaves cont false and nothing changes.
        switch (this.menu.getSelectedId()) {
            case 2: {
                GameEngine.stringsId = 20480;
                cont = true;
                break;
            }
            case 3: {
                GameEngine.stringsId = 20481;
                cont = true;
                break;
            }
            case 4: {
                GameEngine.stringsId = 20483;
                cont = true;
                break;
            }
            case 5: {
                GameEngine.stringsId = 20482;
                cont = true;
                break;
            }
            case 6: {
                GameEngine.stringsId = 20484;
                cont = true;
                break;
            }
        }

        if (cont) {
            GameEngine.instance.setStrings(GameEngine.stringsId);
            // The stage keeps its own reference to the table, so it is refreshed before the
            // rebuild reads it. On a first run the music dialog of mode 6 follows; otherwise mode
            // 8 follows directly.
            textTable = GameEngine.strings;
            GameEngine.instance.setFont(1);
            if (GameEngine.firstRun) {
                this.setMode(6);
            } else {
                this.setMode(8);
            }
            this.reset();
        }
    }

    public void checkTimeout() {
    	// elapsedTicks restarts at 0 whenever init runs, so this posts action 1 on every frame
    	// whose total lies in [3000, 5000), which can be more than once.
    	if (elapsedTicks >= 3000 && elapsedTicks < 5000) {
    		navigator.post((short)1);
    	}
    }
    
    public void update() {
        super.update();
        if (!transitioning) {
            switch (mode) {
                case 0: 
                case 1: 
                case 2: 
                case 3: 
                case 4: 
                case 5: {
                    break;
                }
                case 6: {
                    this.handleMusicChoice();
                    break;
                }
                case 7: {
                    this.handleLanguagePick();
                    break;
                }
                case 8: {
                	this.checkTimeout();
                	break;
                }
            }
        }
    }
}
