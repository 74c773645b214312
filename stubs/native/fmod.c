/* Stands in for the engine's sound library (libfmod): the game's start loads it and calls
 * nothing in it, so it is empty. */
