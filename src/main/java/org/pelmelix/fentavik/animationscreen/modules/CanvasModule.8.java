package org.pelmelix.fentavik.animationscreen.modules;
import com.badlogic.gdx.graphics.Color;
import org.pelmelix.fentavik.animationscreen.IDrawableFigure;
import org.pelmelix.fentavik.data.FigureFilterProperties;
import org.pelmelix.fentavik.data.SessionData;
import org.pelmelix.fentavik.data.useractions.MCReferenceChangeAction;
import org.pelmelix.fentavik.data.useractions.SpriteChangeAction;
import org.pelmelix.fentavik.data.useractions.StickfigureChangeAction;
import org.pelmelix.fentavik.data.useractions.UserAction;
import org.pelmelix.fentavik.movieclip.MCReference;
import org.pelmelix.fentavik.sprite.SpriteRef;
import org.pelmelix.fentavik.stickfigure.Stickfigure;

/**
 * Canvas-side edits to figure display properties. Every setter that changes a figure records an
 * undo action through the session data first, then applies the value, then requests a redraw.
 */
public class CanvasModule extends Module {

    //==================================================================================================================
    // Variables that belong to this module.
    //==================================================================================================================

    private SessionData _sessionDataRef;

    //==================================================================================================================
    // Methods that belong to this module: Properties.
    //==================================================================================================================

    /**
     * Set a figure's glow intensity. Consecutive changes to the same property of the same figure
     * are recorded as a single undo action.
     */
    public void setFigureGlowIntensityTo (float intensity, IDrawableFigure figure) {
        // A null figure is ignored, so no undo entry is recorded and no redraw happens.
        if (figure == null) return;

        // Stays true unless the top of the undo stack already covers this same property on this
        // same figure. In that case the new value is applied without a new undo entry.
        boolean shouldRecord = true;
        // This only peeks, so the stack is not changed. An empty stack or a different action type
        // simply leads to a new entry.
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        // The figure type decides which action class and which property code are used. The three
        // branches must stay in step with one another.
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                // Matching uses the property code and reference identity of the figure. For
                // example, three glow calls in a row on one stickfigure leave one undo entry,
                // while a glow call on a second figure in between starts a new one.
                if (previousChange.getLastChangedProperty() == 7
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                // The action is initialized and pushed before the setter runs, so anything it
                // reads from the figure reflects the value before this change.
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 7);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 7
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 7);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else {
            // Any figure that is neither a Stickfigure nor a SpriteRef is treated as an
            // MCReference. Another implementation of IDrawableFigure would fail the cast below
            // with a ClassCastException.
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 7
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 7);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        // Applied even when recording was skipped. Only the undo entry is merged, never the change
        // itself.
        figure.setGlowIntensity(intensity);

        // Each change asks for a redraw so the new value shows on the canvas.
        setNeedsToBeDrawn();
    }

    /** Set a figure's outline color. */
    public void setFigureOutlineColor (Color color, IDrawableFigure figure) {
        if (figure == null) return;
        // A null color is ignored before anything is recorded, so no empty undo entry is left
        // behind.
        if (color == null) return;

        // Colour changes are not merged. Every call pushes its own undo action, using the
        // initialize overload that takes no property code.
        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef) figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        figure.setOutlineColor(color);

        setNeedsToBeDrawn();
    }

    /** Set a figure's outline opacity. */
    public void setFigureOutlineAlphaTo (float outlineAlpha, IDrawableFigure figure) {
        if (figure == null) return;

        // Same merging rule as the glow setter, but the property code here differs by figure type.
        // It is 15 for Stickfigure, 20 for SpriteRef and 17 for MCReference.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            // Unlike some sibling setters there is no explicit null check. instanceof is false for
            // null, so the behaviour is the same.
            if (previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                // Each code compared here must match the one passed to initialize in the same
                // branch. Otherwise merging never triggers, or it triggers against the wrong
                // property.
                if (previousChange.getLastChangedProperty() == 15
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 15);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 20
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 20);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else {
            if (previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 17
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 17);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        figure.setOutlineAlpha(outlineAlpha);

        setNeedsToBeDrawn();
    }

    /** Set a figure's outline thickness. */
    public void setFigureOutlineThicknessTo (float outlineThickness, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the other sliders. The codes are 16 for Stickfigure, 21 for SpriteRef and 18
        // for MCReference.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 16
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 16);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 21
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 21);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else {
            if (previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 18
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 18);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        figure.setOutlineThickness(outlineThickness);

        setNeedsToBeDrawn();
    }

    /** Modify the visual hue of a figure on the canvas. */
    public void setFigureHueShiftTo (float hueShift, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the glow setter. Stickfigure and SpriteRef share code 8 here, while
        // MCReference uses 10.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 8
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure)figure, 8);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 8
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 8);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else { //Movieclip
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 10
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 10);
                _sessionDataRef.addUserAction(currentAction);
            }
        }

        figure.setHueShift(hueShift);

        setNeedsToBeDrawn();
    }

    /** Toggle whether or not a figure should have its colors inverted. */
    public void invertFigureColor (boolean invert, IDrawableFigure figure) {
        if (figure == null) return;

        // Toggling inversion is never merged. Every call records a new undo action, even if the
        // flag already has the requested value.
        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef) figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        figure.setInvertedColor(invert);

        setNeedsToBeDrawn();
    }

    /** Modify the drop shadow color of a figure. */
    public void setFigureDropShadowColor (Color color, IDrawableFigure figure) {
        if (figure == null) return;

        // Not merged with earlier actions, so each colour pick is its own undo step. The color is
        // passed through as given, with no null check in this method.
        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef) figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        figure.setDsColor(color);

        setNeedsToBeDrawn();
    }

    /** Modify the drop shadow opacity of a figure. */
    public void setFigureDropShadowAlphaTo (float dsAlpha, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the glow setter. Stickfigure and SpriteRef share code 9, while MCReference
        // uses 11.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 9
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 9);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 9
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef)figure, 9);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else { //Movieclip
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 11
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 11);
                _sessionDataRef.addUserAction(currentAction);
            }
        }

        figure.setDsAlpha(dsAlpha);

        setNeedsToBeDrawn();
    }

    /** Set the distance of a figure's drop shadow. */
    public void setFigureDropShadowDistanceTo (int dsDistance, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the glow setter. Stickfigure and SpriteRef share code 10, while MCReference
        // uses 12.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                // Code 10 here is a different property from code 10 in the hue-shift MCReference
                // branch. Codes only mean something within one action class.
                if (previousChange.getLastChangedProperty() == 10
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 10);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 10
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 10);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else { //Movieclip
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 12
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 12);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        figure.setDsDistance(dsDistance);

        setNeedsToBeDrawn();
    }

    /** Set the angle of a figure's drop shadow. */
    public void setFigureDropShadowAngleTo (int dsAngle, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the glow setter. Stickfigure and SpriteRef share code 11, while MCReference
        // uses 13.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 11
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 11);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 11
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 11);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else { //Movieclip
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 13
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 13);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        figure.setDsAngle(dsAngle);

        setNeedsToBeDrawn();
    }

    /** Modify the drop shadow bluriness of a figure. */
    public void setFigureDropShadowBlurTo (float dsBlur, IDrawableFigure figure) {
        if (figure == null) return;

        // Merged like the glow setter. Stickfigure and SpriteRef share code 12, while MCReference
        // uses 14.
        boolean shouldRecord = true;
        UserAction previousAction = _sessionDataRef.peekAtUndo();
        if (figure instanceof Stickfigure) {
            if (previousAction != null && previousAction instanceof StickfigureChangeAction) {
                StickfigureChangeAction previousChange = (StickfigureChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 12
                        && previousChange.getStickfigure() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                StickfigureChangeAction currentAction = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
                currentAction.initialize((Stickfigure) figure, 12);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else if (figure instanceof SpriteRef) {
            if (previousAction != null && previousAction instanceof SpriteChangeAction) {
                SpriteChangeAction previousChange = (SpriteChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 12
                        && previousChange.getSpriteRef() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                SpriteChangeAction currentAction = _sessionDataRef.getUserAction(SpriteChangeAction.class);
                currentAction.initialize((SpriteRef) figure, 12);
                _sessionDataRef.addUserAction(currentAction);
            }
        } else { //Movieclip
            if (previousAction != null && previousAction instanceof MCReferenceChangeAction) {
                MCReferenceChangeAction previousChange = (MCReferenceChangeAction) previousAction;
                if (previousChange.getLastChangedProperty() == 14
                        && previousChange.getMCReference() == figure) {
                    shouldRecord = false;
                }
            }
            if (shouldRecord) {
                MCReferenceChangeAction currentAction = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
                currentAction.initialize((MCReference) figure, 14);
                _sessionDataRef.addUserAction(currentAction);
            }
        }
        figure.setDsBlur(dsBlur);

        setNeedsToBeDrawn();
    }

    /** Clear the graphical filter values of a figure. */
    public void clearFigureFilters (IDrawableFigure figure) {
        if (figure == null) return;

        // Recorded as one undo action, so clearing all filters can be undone in a single step.
        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef) figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        // Passing null is how this module clears all filter values at once.
        figure.setFilters(null);

        setNeedsToBeDrawn();
    }

    /** Copy the graphical filter values of a figure. */
    public void copyFigureFilters (IDrawableFigure figure) {
        if (figure == null) return;

        // Copying leaves the figure unchanged. For that reason no undo action is recorded and no
        // redraw is requested.
        _sessionDataRef.setCopiedFigureFilterProperties(figure);
    }

    /** Paste the graphical filter values onto a figure. */
    public void pasteFigureFilters (IDrawableFigure figure) {
        if (figure == null) return;

        // If nothing has been copied yet, return before recording, so pasting with an empty
        // clipboard leaves no undo entry.
        FigureFilterProperties filterProperties = _sessionDataRef.getCopiedFigureFilterProperties();
        if (filterProperties == null) return;

        // One undo action covers the whole paste, however many filter values it changes.
        if (figure instanceof Stickfigure) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof SpriteRef) {
            SpriteChangeAction action = _sessionDataRef.getUserAction(SpriteChangeAction.class);
            action.initialize((SpriteRef) figure);
            _sessionDataRef.addUserAction(action);
        } else {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        // The same copied properties object is handed to every figure it is pasted onto.
        figure.setFilters(filterProperties);

        setNeedsToBeDrawn();
    }

    //==================================================================================================================
    // Methods that belong to this module.
    //==================================================================================================================

    /** Toggle the locked state of a figure. */
    public void lockFigure (boolean locked, IDrawableFigure figure) {
        // This check comes before the null check, so a SpriteRef always throws an
        // IllegalStateException rather than being quietly ignored.
        if (figure instanceof SpriteRef) {
            throw new IllegalStateException("Sprites cannot be locked like this.");
        }
        if (figure == null) return;

        // Tells the selection step below whether to select as a stickfigure or as an MCReference.
        boolean affectingNode = figure instanceof Stickfigure;
        if (affectingNode) {
            StickfigureChangeAction action = _sessionDataRef.getUserAction(StickfigureChangeAction.class);
            action.initialize((Stickfigure) figure);
            _sessionDataRef.addUserAction(action);
        } else if (figure instanceof MCReference) {
            MCReferenceChangeAction action = _sessionDataRef.getUserAction(MCReferenceChangeAction.class);
            action.initialize((MCReference) figure);
            _sessionDataRef.addUserAction(action);
        }
        figure.setLocked(locked);

        // Only locking changes the selection, which is moved to the figure just locked. Unlocking
        // leaves the current selection as it is.
        if (locked) {
            if (affectingNode) {
                _animationScreenRef.setSessionSelectionToStickfigure((Stickfigure) figure);
            } else {
                _animationScreenRef.setSessionSelectionToMC((MCReference) figure);
            }
        }

        setNeedsToBeDrawn();
    }
}
