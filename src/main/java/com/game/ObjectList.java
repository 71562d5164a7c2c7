package com.game;

import java.util.Vector;

/**
 * The list type of the game objects (towers, enemies, bullets, effects, sprites).
 */
public class ObjectList extends Vector
{
}
