/* Stands in for the engine's sound studio library (libfmodstudio): the game's start loads it and
 * calls nothing in it, so it is empty. */
