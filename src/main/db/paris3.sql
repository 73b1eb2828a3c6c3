-- The network the route planner reads (DBOps): a small true subset of the Paris Métro, RER and
-- Orlyval, with each line's ends and main interchanges in their true order.
-- build-android.sh turns it into the asset paris3: sqlite3 target/assets/paris3 < paris3.sql
-- Positions, stn values and line codes are stored as text, as DBOps compares them.

CREATE TABLE stations (stn TEXT, name TEXT, latitude REAL, longitude REAL, zone TEXT, x TEXT, y TEXT, live TEXT,
  a1 TEXT DEFAULT '', b1 TEXT DEFAULT '', c1 TEXT DEFAULT '', d1 TEXT DEFAULT '', e1 TEXT DEFAULT '',
  f1 TEXT DEFAULT '', g1 TEXT DEFAULT '', h1 TEXT DEFAULT '', h2 TEXT DEFAULT '', i1 TEXT DEFAULT '',
  j1 TEXT DEFAULT '', k1 TEXT DEFAULT '', l1 TEXT DEFAULT '', l2 TEXT DEFAULT '', m1 TEXT DEFAULT '',
  n1 TEXT DEFAULT '', o1 TEXT DEFAULT '', o2 TEXT DEFAULT '', p1 TEXT DEFAULT '',
  q1 TEXT DEFAULT '', q2 TEXT DEFAULT '', q3 TEXT DEFAULT '', q4 TEXT DEFAULT '', q5 TEXT DEFAULT '', q6 TEXT DEFAULT '',
  r1 TEXT DEFAULT '', r2 TEXT DEFAULT '', r3 TEXT DEFAULT '', r4 TEXT DEFAULT '',
  s1 TEXT DEFAULT '', s2 TEXT DEFAULT '', s3 TEXT DEFAULT '', s4 TEXT DEFAULT '', s5 TEXT DEFAULT '', s6 TEXT DEFAULT '',
  s7 TEXT DEFAULT '', s8 TEXT DEFAULT '', s9 TEXT DEFAULT '', s10 TEXT DEFAULT '', s11 TEXT DEFAULT '', s12 TEXT DEFAULT '',
  t1 TEXT DEFAULT '', t2 TEXT DEFAULT '', t3 TEXT DEFAULT '', t4 TEXT DEFAULT '',
  u1 TEXT DEFAULT '', u2 TEXT DEFAULT '', v1 TEXT DEFAULT '');
CREATE TABLE lines (line TEXT, name TEXT, branfrom TEXT, branto TEXT, branvia TEXT, include TEXT);
CREATE TABLE connections (fline TEXT, tline TEXT, constn TEXT);
CREATE TABLE viastn (stn TEXT, line TEXT, viastn TEXT);

-- stn below 1000: the stations of the pickers; live 'N': not open yet.
INSERT INTO stations (stn, name, latitude, longitude, zone, live) VALUES
  (101, 'Châtelet', 48.858, 2.347, '1', 'Y'),
  (102, 'Gare de Lyon', 48.845, 2.373, '1', 'Y'),
  (103, 'Nation', 48.848, 2.396, '1', 'Y'),
  (104, 'Charles de Gaulle-Étoile', 48.874, 2.295, '1', 'Y'),
  (105, 'La Défense', 48.892, 2.238, '3', 'Y'),
  (106, 'Château de Vincennes', 48.844, 2.440, '1', 'Y'),
  (107, 'Franklin D. Roosevelt', 48.869, 2.310, '1', 'Y'),
  (108, 'Concorde', 48.866, 2.323, '1', 'Y'),
  (109, 'Palais Royal-Musée du Louvre', 48.862, 2.336, '1', 'Y'),
  (110, 'Hôtel de Ville', 48.857, 2.352, '1', 'Y'),
  (111, 'Bastille', 48.853, 2.369, '1', 'Y'),
  (112, 'Porte Dauphine', 48.872, 2.276, '1', 'Y'),
  (113, 'Place de Clichy', 48.884, 2.327, '1', 'Y'),
  (114, 'Barbès-Rochechouart', 48.884, 2.350, '1', 'Y'),
  (115, 'Gare du Nord', 48.880, 2.355, '1', 'Y'),
  (116, 'Stalingrad', 48.884, 2.366, '1', 'Y'),
  (117, 'Jaurès', 48.883, 2.371, '1', 'Y'),
  (118, 'Belleville', 48.872, 2.377, '1', 'Y'),
  (119, 'Père Lachaise', 48.862, 2.387, '1', 'Y'),
  (120, 'Pont de Levallois-Bécon', 48.897, 2.280, '2', 'Y'),
  (121, 'Saint-Lazare', 48.875, 2.326, '1', 'Y'),
  (122, 'Opéra', 48.871, 2.331, '1', 'Y'),
  (123, 'République', 48.867, 2.364, '1', 'Y'),
  (124, 'Gambetta', 48.865, 2.398, '1', 'Y'),
  (125, 'Gallieni', 48.865, 2.416, '2', 'Y'),
  (126, 'Saint-Fargeau', 48.872, 2.404, '1', 'Y'),
  (127, 'Porte des Lilas', 48.877, 2.407, '1', 'Y'),
  (128, 'Porte de Clignancourt', 48.898, 2.345, '1', 'Y'),
  (129, 'Gare de l''Est', 48.876, 2.359, '1', 'Y'),
  (130, 'Strasbourg-Saint-Denis', 48.870, 2.354, '1', 'Y'),
  (131, 'Saint-Michel', 48.853, 2.344, '1', 'Y'),
  (132, 'Montparnasse-Bienvenüe', 48.842, 2.321, '1', 'Y'),
  (133, 'Denfert-Rochereau', 48.834, 2.332, '1', 'Y'),
  (134, 'Mairie de Montrouge', 48.818, 2.320, '2', 'Y'),
  (135, 'Bagneux-Lucie Aubrac', 48.804, 2.318, '2', 'Y'),
  (136, 'Bobigny-Pablo Picasso', 48.906, 2.449, '3', 'Y'),
  (137, 'Gare d''Austerlitz', 48.843, 2.364, '1', 'Y'),
  (138, 'Place d''Italie', 48.831, 2.355, '1', 'Y'),
  (139, 'Trocadéro', 48.863, 2.287, '1', 'Y'),
  (140, 'La Motte-Picquet-Grenelle', 48.849, 2.298, '1', 'Y'),
  (141, 'Bercy', 48.840, 2.379, '1', 'Y'),
  (142, 'La Courneuve-8 Mai 1945', 48.920, 2.411, '3', 'Y'),
  (143, 'Louis Blanc', 48.881, 2.365, '1', 'Y'),
  (144, 'Jussieu', 48.846, 2.355, '1', 'Y'),
  (145, 'Villejuif-Louis Aragon', 48.787, 2.367, '2', 'Y'),
  (146, 'Mairie d''Ivry', 48.811, 2.384, '2', 'Y'),
  (147, 'Place des Fêtes', 48.877, 2.393, '1', 'Y'),
  (148, 'Pré-Saint-Gervais', 48.880, 2.399, '1', 'Y'),
  (149, 'Balard', 48.836, 2.278, '1', 'Y'),
  (150, 'Invalides', 48.861, 2.315, '1', 'Y'),
  (151, 'Madeleine', 48.870, 2.325, '1', 'Y'),
  (152, 'Reuilly-Diderot', 48.847, 2.386, '1', 'Y'),
  (153, 'Pointe du Lac', 48.769, 2.464, '3', 'Y'),
  (154, 'Pont de Sèvres', 48.830, 2.230, '2', 'Y'),
  (155, 'Mairie de Montreuil', 48.862, 2.442, '2', 'Y'),
  (156, 'Boulogne-Pont de Saint-Cloud', 48.841, 2.228, '2', 'Y'),
  (157, 'Mirabeau', 48.847, 2.273, '1', 'Y'),
  (158, 'Église d''Auteuil', 48.847, 2.269, '1', 'Y'),
  (159, 'Duroc', 48.847, 2.317, '1', 'Y'),
  (160, 'Odéon', 48.852, 2.339, '1', 'Y'),
  (161, 'Arts et Métiers', 48.865, 2.356, '1', 'Y'),
  (162, 'Mairie des Lilas', 48.880, 2.416, '3', 'Y'),
  (163, 'Rosny-Bois-Perrier', 48.883, 2.480, '3', 'Y'),
  (164, 'Mairie d''Aubervilliers', 48.914, 2.382, '2', 'Y'),
  (165, 'Mairie d''Issy', 48.824, 2.273, '2', 'Y'),
  (166, 'Asnières-Gennevilliers-Les Courtilles', 48.931, 2.284, '3', 'Y'),
  (167, 'Saint-Denis-Université', 48.946, 2.364, '3', 'Y'),
  (168, 'La Fourche', 48.887, 2.326, '1', 'Y'),
  (169, 'Châtillon-Montrouge', 48.810, 2.301, '2', 'Y'),
  (170, 'Saint-Denis Pleyel', 48.918, 2.346, '2', 'Y'),
  (171, 'Olympiades', 48.827, 2.367, '1', 'Y'),
  (172, 'Aéroport d''Orly', 48.728, 2.364, '4', 'Y'),
  (173, 'Saint-Germain-en-Laye', 48.898, 2.094, '5', 'Y'),
  (174, 'Cergy-le-Haut', 49.048, 2.011, '5', 'Y'),
  (175, 'Poissy', 48.933, 2.045, '5', 'Y'),
  (176, 'Boissy-Saint-Léger', 48.751, 2.511, '4', 'Y'),
  (177, 'Marne-la-Vallée-Chessy', 48.870, 2.783, '5', 'Y'),
  (178, 'Robinson', 48.780, 2.281, '3', 'Y'),
  (179, 'Saint-Rémy-lès-Chevreuse', 48.702, 2.071, '5', 'Y'),
  (180, 'Massy-Palaiseau', 48.725, 2.259, '4', 'Y'),
  (181, 'Bourg-la-Reine', 48.780, 2.312, '3', 'Y'),
  (182, 'Aéroport Charles de Gaulle 2 TGV', 49.004, 2.571, '5', 'Y'),
  (183, 'Mitry-Claye', 48.975, 2.643, '5', 'Y'),
  (184, 'Pontoise', 49.047, 2.095, '5', 'Y'),
  (185, 'Versailles Château Rive Gauche', 48.800, 2.129, '4', 'Y'),
  (186, 'Saint-Quentin-en-Yvelines', 48.787, 2.044, '5', 'Y'),
  (187, 'Champ de Mars-Tour Eiffel', 48.856, 2.290, '1', 'Y'),
  (188, 'Bibliothèque François Mitterrand', 48.830, 2.376, '1', 'Y'),
  (189, 'Juvisy', 48.689, 2.383, '4', 'Y'),
  (190, 'Saint-Martin-d''Étampes', 48.433, 2.146, '5', 'Y'),
  (191, 'Dourdan-La Forêt', 48.540, 2.016, '5', 'Y'),
  (192, 'Creil', 49.264, 2.469, '5', 'Y'),
  (193, 'Stade de France-Saint-Denis', 48.918, 2.354, '2', 'Y'),
  (194, 'Combs-la-Ville-Quincy', 48.670, 2.565, '5', 'Y'),
  (195, 'Melun', 48.528, 2.655, '5', 'Y'),
  (196, 'Corbeil-Essonnes', 48.614, 2.482, '5', 'Y'),
  (197, 'Malesherbes', 48.296, 2.407, '5', 'Y'),
  (198, 'Nanterre-La Folie', 48.895, 2.209, '3', 'Y'),
  (199, 'Noisy-le-Sec', 48.891, 2.459, '3', 'Y'),
  (200, 'Chelles-Gournay', 48.875, 2.584, '4', 'Y'),
  (201, 'Tournan', 48.740, 2.760, '5', 'Y'),
  (202, 'Bry-Villiers-Champigny', 48.829, 2.527, '4', 'N'),
  (203, 'Orly 1-2-3', 48.731, 2.360, '4', 'Y'),
  (204, 'Orly 4', 48.728, 2.369, '4', 'Y'),
  (381, 'Antony', 48.755, 2.301, '3', 'Y'),
-- stn 1000 and above: names under which a station appears on some lines (viastn below)
  (1001, 'Châtelet-Les Halles', 48.861, 2.347, '1', 'Y'),
  (1002, 'Auber', 48.872, 2.330, '1', 'Y'),
  (1003, 'Saint-Michel Notre-Dame', 48.853, 2.345, '1', 'Y'),
  (1004, 'La Chapelle', 48.884, 2.360, '1', 'Y'),
  (1005, 'Magenta', 48.881, 2.357, '1', 'Y'),
  (1006, 'Haussmann-Saint-Lazare', 48.875, 2.328, '1', 'Y');

-- x and y place a station on the schematic map (assets/smap.html): pixels from its north-west
-- corner, about 73 metres each, within its 900 x 1550 area.
UPDATE stations SET x = CAST(round((longitude - 1.9) * 1000) AS INTEGER), y = CAST(round((49.3 - latitude) * 1520) AS INTEGER);

-- Each branch from its branfrom end to its branto end, stations separated by ' / '. A station
-- shown under another name on a line (see vias) is written here under its own name.
CREATE TEMP TABLE branch (line TEXT, name TEXT, via TEXT, stations TEXT);
INSERT INTO branch VALUES
  ('a1', 'Line 1', '', 'La Défense / Charles de Gaulle-Étoile / Franklin D. Roosevelt / Concorde / Palais Royal-Musée du Louvre / Châtelet / Hôtel de Ville / Bastille / Gare de Lyon / Nation / Château de Vincennes'),
  ('b1', 'Line 2', '', 'Porte Dauphine / Charles de Gaulle-Étoile / Place de Clichy / Barbès-Rochechouart / Gare du Nord / Stalingrad / Jaurès / Belleville / Père Lachaise / Nation'),
  ('c1', 'Line 3', '', 'Pont de Levallois-Bécon / Saint-Lazare / Opéra / République / Père Lachaise / Gambetta / Gallieni'),
  ('d1', 'Line 3bis', '', 'Gambetta / Saint-Fargeau / Porte des Lilas'),
  ('e1', 'Line 4', '', 'Porte de Clignancourt / Barbès-Rochechouart / Gare du Nord / Gare de l''Est / Strasbourg-Saint-Denis / Châtelet / Saint-Michel / Montparnasse-Bienvenüe / Denfert-Rochereau / Mairie de Montrouge / Bagneux-Lucie Aubrac'),
  ('f1', 'Line 5', '', 'Bobigny-Pablo Picasso / Jaurès / Stalingrad / Gare du Nord / Gare de l''Est / République / Bastille / Gare d''Austerlitz / Place d''Italie'),
  ('g1', 'Line 6', '', 'Charles de Gaulle-Étoile / Trocadéro / La Motte-Picquet-Grenelle / Montparnasse-Bienvenüe / Denfert-Rochereau / Place d''Italie / Bercy / Nation'),
  ('h1', 'Line 7', '', 'La Courneuve-8 Mai 1945 / Stalingrad / Louis Blanc / Gare de l''Est / Opéra / Palais Royal-Musée du Louvre / Châtelet / Jussieu / Place d''Italie / Villejuif-Louis Aragon'),
  ('h2', 'Line 7', '', 'La Courneuve-8 Mai 1945 / Stalingrad / Louis Blanc / Gare de l''Est / Opéra / Palais Royal-Musée du Louvre / Châtelet / Jussieu / Place d''Italie / Mairie d''Ivry'),
  ('i1', 'Line 7bis', '', 'Louis Blanc / Jaurès / Place des Fêtes / Pré-Saint-Gervais'),
  ('j1', 'Line 8', '', 'Balard / La Motte-Picquet-Grenelle / Invalides / Concorde / Madeleine / Opéra / Strasbourg-Saint-Denis / République / Bastille / Reuilly-Diderot / Pointe du Lac'),
  ('k1', 'Line 9', '', 'Pont de Sèvres / Trocadéro / Franklin D. Roosevelt / Strasbourg-Saint-Denis / République / Nation / Mairie de Montreuil'),
  ('l1', 'Line 10', 'Mirabeau', 'Boulogne-Pont de Saint-Cloud / Mirabeau / La Motte-Picquet-Grenelle / Duroc / Odéon / Jussieu / Gare d''Austerlitz'),
  ('l2', 'Line 10', 'Église d''Auteuil', 'Boulogne-Pont de Saint-Cloud / Église d''Auteuil / La Motte-Picquet-Grenelle / Duroc / Odéon / Jussieu / Gare d''Austerlitz'),
  ('m1', 'Line 11', '', 'Châtelet / Hôtel de Ville / Arts et Métiers / République / Belleville / Place des Fêtes / Porte des Lilas / Mairie des Lilas / Rosny-Bois-Perrier'),
  ('n1', 'Line 12', '', 'Mairie d''Aubervilliers / Saint-Lazare / Madeleine / Concorde / Montparnasse-Bienvenüe / Mairie d''Issy'),
  ('o1', 'Line 13', '', 'Asnières-Gennevilliers-Les Courtilles / La Fourche / Place de Clichy / Saint-Lazare / Invalides / Montparnasse-Bienvenüe / Châtillon-Montrouge'),
  ('o2', 'Line 13', '', 'Saint-Denis-Université / La Fourche / Place de Clichy / Saint-Lazare / Invalides / Montparnasse-Bienvenüe / Châtillon-Montrouge'),
  ('p1', 'Line 14', '', 'Saint-Denis Pleyel / Saint-Lazare / Madeleine / Châtelet / Gare de Lyon / Bercy / Olympiades / Aéroport d''Orly'),
  ('q1', 'RER A', '', 'Saint-Germain-en-Laye / La Défense / Charles de Gaulle-Étoile / Opéra / Châtelet / Gare de Lyon / Nation / Boissy-Saint-Léger'),
  ('q2', 'RER A', '', 'Saint-Germain-en-Laye / La Défense / Charles de Gaulle-Étoile / Opéra / Châtelet / Gare de Lyon / Nation / Marne-la-Vallée-Chessy'),
  ('q3', 'RER A', '', 'Cergy-le-Haut / La Défense / Charles de Gaulle-Étoile / Opéra / Châtelet / Gare de Lyon / Nation / Boissy-Saint-Léger'),
  ('q4', 'RER A', '', 'Cergy-le-Haut / La Défense / Charles de Gaulle-Étoile / Opéra / Châtelet / Gare de Lyon / Nation / Marne-la-Vallée-Chessy'),
  ('q5', 'RER A', '', 'Poissy / La Défense / Charles de Gaulle-Étoile / Opéra / Châtelet / Gare de Lyon / Nation / Boissy-Saint-Léger'),
  ('q6', 'RER A', '', 'Poissy / La Défense / Charles de Gaulle-Étoile / Opéra / Châtelet / Gare de Lyon / Nation / Marne-la-Vallée-Chessy'),
  ('r1', 'RER B', '', 'Robinson / Bourg-la-Reine / Denfert-Rochereau / Saint-Michel / Châtelet / Gare du Nord / Aéroport Charles de Gaulle 2 TGV'),
  ('r2', 'RER B', '', 'Saint-Rémy-lès-Chevreuse / Massy-Palaiseau / Antony / Bourg-la-Reine / Denfert-Rochereau / Saint-Michel / Châtelet / Gare du Nord / Aéroport Charles de Gaulle 2 TGV'),
  ('r3', 'RER B', '', 'Robinson / Bourg-la-Reine / Denfert-Rochereau / Saint-Michel / Châtelet / Gare du Nord / Mitry-Claye'),
  ('r4', 'RER B', '', 'Saint-Rémy-lès-Chevreuse / Massy-Palaiseau / Antony / Bourg-la-Reine / Denfert-Rochereau / Saint-Michel / Châtelet / Gare du Nord / Mitry-Claye'),
  ('s1', 'RER C', '', 'Pontoise / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Juvisy / Saint-Martin-d''Étampes'),
  ('s2', 'RER C', '', 'Pontoise / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Juvisy / Dourdan-La Forêt'),
  ('s3', 'RER C', '', 'Pontoise / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Massy-Palaiseau'),
  ('s4', 'RER C', '', 'Pontoise / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Juvisy'),
  ('s5', 'RER C', '', 'Versailles Château Rive Gauche / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Juvisy / Saint-Martin-d''Étampes'),
  ('s6', 'RER C', '', 'Versailles Château Rive Gauche / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Juvisy / Dourdan-La Forêt'),
  ('s7', 'RER C', '', 'Versailles Château Rive Gauche / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Massy-Palaiseau'),
  ('s8', 'RER C', '', 'Versailles Château Rive Gauche / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Juvisy'),
  ('s9', 'RER C', '', 'Saint-Quentin-en-Yvelines / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Juvisy / Saint-Martin-d''Étampes'),
  ('s10', 'RER C', '', 'Saint-Quentin-en-Yvelines / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Juvisy / Dourdan-La Forêt'),
  ('s11', 'RER C', '', 'Saint-Quentin-en-Yvelines / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Massy-Palaiseau'),
  ('s12', 'RER C', '', 'Saint-Quentin-en-Yvelines / Champ de Mars-Tour Eiffel / Invalides / Saint-Michel / Gare d''Austerlitz / Bibliothèque François Mitterrand / Juvisy'),
  ('t1', 'RER D', 'Combs-la-Ville-Quincy', 'Creil / Stade de France-Saint-Denis / Gare du Nord / Châtelet / Gare de Lyon / Combs-la-Ville-Quincy / Melun'),
  ('t2', 'RER D', '', 'Creil / Stade de France-Saint-Denis / Gare du Nord / Châtelet / Gare de Lyon / Juvisy / Corbeil-Essonnes'),
  ('t3', 'RER D', '', 'Creil / Stade de France-Saint-Denis / Gare du Nord / Châtelet / Gare de Lyon / Juvisy / Corbeil-Essonnes / Malesherbes'),
  ('t4', 'RER D', 'Corbeil-Essonnes', 'Creil / Stade de France-Saint-Denis / Gare du Nord / Châtelet / Gare de Lyon / Juvisy / Corbeil-Essonnes / Melun'),
  ('u1', 'RER E', '', 'Nanterre-La Folie / La Défense / Saint-Lazare / Gare du Nord / Noisy-le-Sec / Chelles-Gournay'),
  ('u2', 'RER E', '', 'Nanterre-La Folie / La Défense / Saint-Lazare / Gare du Nord / Noisy-le-Sec / Bry-Villiers-Champigny / Tournan'),
  ('v1', 'Orlyval', '', 'Antony / Orly 1-2-3 / Orly 4');

-- Stations shown under another name on the lines whose code starts with one of the letters.
CREATE TEMP TABLE vias (name TEXT, letters TEXT, vianame TEXT);
INSERT INTO vias VALUES
  ('Châtelet', 'qrt', 'Châtelet-Les Halles'),
  ('Opéra', 'q', 'Auber'),
  ('Saint-Michel', 'rs', 'Saint-Michel Notre-Dame'),
  ('Gare du Nord', 'b', 'La Chapelle'),
  ('Gare du Nord', 'u', 'Magenta'),
  ('Saint-Lazare', 'u', 'Haussmann-Saint-Lazare');

-- Every station of every branch with its position, counted from 1 at the branfrom end.
CREATE TEMP TABLE stops (line TEXT, pos TEXT, stn TEXT);
INSERT INTO stops
  WITH RECURSIVE split (line, pos, name, rest) AS (
    SELECT line, 0, '', stations || ' / ' FROM branch
    UNION ALL
    SELECT line, pos + 1, substr(rest, 1, instr(rest, ' / ') - 1), substr(rest, instr(rest, ' / ') + 3) FROM split WHERE rest <> '')
  SELECT split.line, split.pos, stations.stn FROM split JOIN stations ON stations.name = split.name WHERE split.pos > 0;

INSERT INTO lines
  SELECT b.line, b.name, f.stn, t.stn, COALESCE(v.stn, ''), 'ON' FROM branch b
  JOIN stops f ON f.line = b.line AND f.pos = '1'
  JOIN stops t ON t.line = b.line AND CAST(t.pos AS INTEGER) = (SELECT max(CAST(pos AS INTEGER)) FROM stops WHERE line = b.line)
  LEFT JOIN stations v ON v.name = b.via
  ORDER BY b.rowid;

-- One may change between two lines (not two branches of one line) at a station both serve.
INSERT INTO connections
  SELECT DISTINCT a.line, b.line, a.stn FROM stops a JOIN stops b ON b.stn = a.stn AND substr(b.line, 1, 1) <> substr(a.line, 1, 1);

INSERT INTO viastn
  SELECT s.stn, l.line, w.stn FROM vias v
  JOIN stations s ON s.name = v.name
  JOIN stations w ON w.name = v.vianame
  JOIN lines l ON instr(v.letters, substr(l.line, 1, 1)) > 0;

-- The via name holds the same position on that line as the station it stands for.
INSERT INTO stops SELECT s.line, s.pos, v.viastn FROM stops s JOIN viastn v ON v.stn = s.stn AND v.line = s.line;

UPDATE stations SET
  a1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'a1'), ''),
  b1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'b1'), ''),
  c1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'c1'), ''),
  d1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'd1'), ''),
  e1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'e1'), ''),
  f1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'f1'), ''),
  g1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'g1'), ''),
  h1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'h1'), ''),
  h2 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'h2'), ''),
  i1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'i1'), ''),
  j1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'j1'), ''),
  k1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'k1'), ''),
  l1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'l1'), ''),
  l2 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'l2'), ''),
  m1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'm1'), ''),
  n1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'n1'), ''),
  o1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'o1'), ''),
  o2 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'o2'), ''),
  p1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'p1'), ''),
  q1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'q1'), ''),
  q2 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'q2'), ''),
  q3 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'q3'), ''),
  q4 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'q4'), ''),
  q5 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'q5'), ''),
  q6 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'q6'), ''),
  r1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'r1'), ''),
  r2 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'r2'), ''),
  r3 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'r3'), ''),
  r4 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'r4'), ''),
  s1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's1'), ''),
  s2 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's2'), ''),
  s3 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's3'), ''),
  s4 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's4'), ''),
  s5 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's5'), ''),
  s6 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's6'), ''),
  s7 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's7'), ''),
  s8 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's8'), ''),
  s9 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's9'), ''),
  s10 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's10'), ''),
  s11 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's11'), ''),
  s12 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 's12'), ''),
  t1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 't1'), ''),
  t2 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 't2'), ''),
  t3 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 't3'), ''),
  t4 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 't4'), ''),
  u1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'u1'), ''),
  u2 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'u2'), ''),
  v1 = COALESCE((SELECT pos FROM stops WHERE stops.stn = stations.stn AND line = 'v1'), '');
